/*
 * Turns a call on an @EasyFeign interface into a JSON request for a remote service, and turns the
 * JSON reply back into the method's declared return type. The static send entry point forwards to
 * the Spring-managed instance captured in init, so it works only after the container has run init.
 * For each call the serverId is checked, the arguments are wrapped with their declared and runtime
 * classes, any FeignHandler beans may inspect the request, the text is posted through
 * RestTemplateInstance, and parseResult picks a decoding strategy from the method's return type.
 */
package org.solbetix.easyfeign.core;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.solbetix.easyfeign.core.annotation.EasyFeign;
import org.solbetix.easyfeign.core.componment.FeignHandler;
import org.solbetix.easyfeign.core.config.RestTemplateInstance;
import org.solbetix.easyfeign.core.param.FeignRequestParam;
import org.solbetix.easyfeign.core.param.FeignResponseResult;
import org.solbetix.easyfeign.core.utils.ExceptionHandler;
import org.solbetix.easyutils.BeanMapper;
import org.solbetix.easyutils.GenericUtils;
import org.solbetix.easyutils.ReflectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 *  Feign远程调用: Consumer
 * TODO: 向服务提供者发送请求并解析返回结果
 */
@Component("feignConsumer")
public class FeignConsumer {

    /**
     * Set by init; send dereferences it, so a call made before this bean is initialised throws
     * NullPointerException.
     */
    private static FeignConsumer instance;

    private static final Logger logger = LoggerFactory.getLogger(FeignConsumer.class);

    @PostConstruct
    public void init() {
        instance = this;
    }

    /**
     * Optional extension beans; the field stays null when none exist, which _send checks before
     * calling sendHandle.
     */
    @Autowired(required = false)
    private List<FeignHandler> handlers;

    /**
     * TODO: 发送远程调用
     * @param interfaces Feign interface
     * @param method Method
     * @param args args
     * @return Object
     */
    public static Object send(Class<?> interfaces, Method method, Object[] args) {
        // Static so callers need no reference to the bean; all state used comes from the instance
        // stored by init.
        return instance._send(interfaces, method, args);
    }

    /**
     * Runtime exceptions pass through unchanged; any checked exception is printed and rewrapped as
     * InvalidParameterException that carries only its message.
     */
    private Object _send(Class<?> interfaces, Method method, Object[] args) {
        try {
            EasyFeign easyFeign = interfaces.getAnnotation(EasyFeign.class);
            if (null == easyFeign) {
                throw new InvalidParameterException("@EasyFeign is null");
            }
            // 校验serverId
            getRequestURI(easyFeign, interfaces);
            // Handlers run after the argument list is built and before it is serialized, so any
            // change they make to requestParam is what gets sent.
            FeignRequestParam requestParam = requestParam(interfaces, method, args);
            if (handlers != null) handlers.forEach(h -> h.sendHandle(interfaces, method, requestParam));
            String request = JSONObject.toJSONString(requestParam);
            logger.info("EasyFeign URL     : {}", "http://" + easyFeign.serverId() + "/_feign/invoke");
            logger.info("EasyFeign Request : {}", request);
            // The reply is kept as raw text and decoded only in parseResult, which needs the
            // interface, method and args to choose a target type.
            String response = RestTemplateInstance.request(easyFeign.serverId(), request);
            logger.info("EasyFeign Response: {}", response);
            return parseResult(response, interfaces, method, args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new InvalidParameterException("Unknow Exception: " + e.getMessage());
        }
    }

    /**
     * Used only as a check: an empty serverId, or one that does not form a valid URI with the
     * fixed /_feign/invoke path, raises InvalidParameterException; _send discards the returned
     * URI.
     */
    private static URI getRequestURI(EasyFeign easyFeign, Class<?> interfaces){
        if(StringUtils.isEmpty(easyFeign.serverId())) throw new InvalidParameterException("必须指定serverId");
        try {
            return new URI("http://" + easyFeign.serverId() + "/_feign/invoke");
        } catch (URISyntaxException e) {
            throw new InvalidParameterException("serverId非法：" + e.getMessage());
        }
    }

    /**
     * TODO: 反射请求参数
     * @param interfaces Feign Interface
     * @param method Feign Method
     * @param args Feign Args
     * @return FeignRequestParam
     */
    private static FeignRequestParam requestParam(Class<?> interfaces, Method method, Object[] args) {
        // Each argument is recorded with its runtime class (null for a null value) and its
        // declared parameter class, so the provider can check and rebuild it.
        FeignRequestParam feignParam = new FeignRequestParam();
        feignParam.setClz(interfaces.getName());
        feignParam.setMethod(method.getName());
        feignParam.setArgs(new ArrayList<>());
        // A null args array yields an empty argument list.
        for (int i = 0; args != null && i < args.length; i++) {
            Object value = args[i];
            FeignRequestParam.FeignArgParam param = new FeignRequestParam.FeignArgParam();
            feignParam.getArgs().add(param);
            param.setValue(value);
            param.setTrueType(null == value ? null : value.getClass());
            param.setMethodType(method.getParameterTypes()[i]);
            Type type = method.getGenericParameterTypes()[i];
            // TODO: ParameterizedType 代表：参数泛型为List格式的
            if (type instanceof ParameterizedType && value instanceof Collection
                    && !type.getTypeName().contains("[]")    // TODO: 不是数组
                    && !type.getTypeName().startsWith("java.lang.Class") // TODO: 不是java.lang.Class类型
                    && !type.getTypeName().contains("java.util.Map")) {  // TODO: 不是Map格式
                // Only generic collection parameters that are not arrays, Class or Map types get a
                // singleType hint for their elements.
                Collection cc = (Collection) value;
                if (!CollectionUtils.isEmpty(cc)) {
                    // TODO: value不为空, 如果泛型类型为null,则用list中第一个非空元素的类型
                    int index = 0;
                    for (Object v : cc) {
                        if(null == param.getSingleType()){
                            try {
                                // A null element throws NullPointerException here, which is
                                // swallowed so the loop moves on; for [null, 5] singleType ends as
                                // Integer, and if every element is null it stays null.
                                param.setSingleType(cc.toArray()[index].getClass());
                            } catch(Exception e){
                            }
                        }
                        index ++;
                    }
                }
            }
        }
        return feignParam;
    }

    /**
     * TODO: 解析返回结果
     * @param resultStr
     * @param interfaces
     * @param method
     * @param args
     * @return Object
     * @throws Exception
     */
    private static Object parseResult(Object resultStr, Class<?> interfaces, Method method, Object[] args) throws Exception {
        // A failed reply is handed to ExceptionHandler and yields null if that call returns; a
        // successful reply with null data also yields null.
        FeignResponseResult result = JSONObject.parseObject(String.valueOf(resultStr), FeignResponseResult.class);
        if (!result.getSuccess()) {
            ExceptionHandler.parse(result);
            return null;
        } else {
            if (result.getData() == null) return null;
            // TODO: 如果是基本类型，直接转换
            if (ReflectUtils.isBaseType(method.getReturnType())
                    || ReflectUtils.isDateType(method.getReturnType())
                    || method.getReturnType().isEnum()) {
                // Scalars, dates and enums are converted by BeanMapper instead of a JSON round
                // trip.
                return BeanMapper.map(result.getData(), method.getReturnType());
            } else if (ReflectUtils.isList(method.getReturnType())) {
                // TODO: 如果是List类型，根据method中定义的泛型解析
                Type returnType = method.getGenericReturnType();
                // Element type used when the return type is a raw List.
                Type singleType = String.class;
                if (returnType instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) returnType;
                    Type[] actualTypeArguments = pt.getActualTypeArguments();
                    // A type argument whose name has at most two characters, such as a type
                    // variable T, counts as undeclared and is replaced by the first entry of
                    // GenericUtils.findInterfaceGenerics; List<User> keeps User.
                    if (actualTypeArguments[0].getTypeName().length() > 2) {
                        singleType = actualTypeArguments[0];
                    } else {
                        // TODO: 如果未加上泛型声明，则从接口定义的泛型中拿
                        singleType = GenericUtils.findInterfaceGenerics(interfaces).get(0);
                    }
                }
                // In this branch the data is always decoded as an ArrayList of the chosen element
                // type, by serializing it back to JSON and parsing it with that type.
                Type type = new ParameterizedTypeImpl(new Type[]{singleType}, null, ArrayList.class);
                return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), type);
            } else if (ReflectUtils.isMapType(method.getReturnType())) { // TODO: 如果是Map类型
                // A raw Map return type decodes as LinkedHashMap<String, String>; declared
                // generics replace these defaults.
                Type keyClz = String.class;
                Type valueClz = String.class;
                if (method.getGenericReturnType() instanceof ParameterizedType) {
                    keyClz = ReflectUtils.findMapKeyType(method.getGenericReturnType());
                    valueClz = ReflectUtils.findMapValueType(method.getGenericReturnType());
                }
                Type type = new ParameterizedTypeImpl(new Type[]{keyClz, valueClz}, LinkedHashMap.class, LinkedHashMap.class);
                return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), type);
            } else {
                // Remaining generic returns, such as Wrapper<User>, allow exactly one type
                // argument; a type variable argument is resolved from the interface generics.
                Type genericReturnType = method.getGenericReturnType();
                if (genericReturnType instanceof ParameterizedType) {
                    Type[] actualTypeArguments = ((ParameterizedType) genericReturnType).getActualTypeArguments();
                    if (actualTypeArguments.length > 1) {
                        throw new RuntimeException("Only support one genericType");
                    }
                    Class actualType = null;
                    if (actualTypeArguments[0] instanceof Class) {
                        actualType = (Class) actualTypeArguments[0];
                    } else if (actualTypeArguments[0] instanceof ParameterizedType){
                        actualType = (Class) ((ParameterizedType) actualTypeArguments[0]).getRawType();
                    } else {
                        actualType = GenericUtils.findInterfaceGenerics(interfaces).get(0);
                    }
                    // A collection argument keeps the original type arguments, so
                    // Wrapper<List<User>> decodes with List<User> intact.
                    if (ReflectUtils.isCollectionType(actualType)) {
                        Type type = new ParameterizedTypeImpl(actualTypeArguments, null, method.getReturnType());
                        return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), type);
                    } else if (ReflectUtils.isMapType(actualType)) {
                        throw new RuntimeException("暂不支持Map类型的泛型");
                    } else {
                        // A non-collection parameterized argument is replaced by its raw class, so
                        // for Wrapper<Box<User>> the target becomes Wrapper<Box> and the inner
                        // User type is dropped.
                        if (!(actualTypeArguments[0] instanceof Class)) actualTypeArguments[0] = actualType;
                        Type type = new ParameterizedTypeImpl(actualTypeArguments, null, method.getReturnType());
                        return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), type);
                    }
                } else if (genericReturnType instanceof Class) {
                    // A plain class return type is decoded directly as that class.
                    return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), method.getReturnType());
                } else if (findGenericParameterIndexWhichEqualToGenericReturnType(method) != -1) {
                    // The return type is a type variable shared with a parameter, as in <T> T
                    // echo(T x), so the runtime class of that argument is the target.
                    int argIndex = findGenericParameterIndexWhichEqualToGenericReturnType(method);
                    return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), args[argIndex].getClass());
                } else if (findGenericParameterIndexWhichEqualToGenericReturnType2(method) != -1) {
                    int argIndex = findGenericParameterIndexWhichEqualToGenericReturnType2(method);
                    // The return type matches a parameter's first type argument, as in <T> T
                    // get(Class<T> c), so the argument itself is used as the target Type.
                    return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), (Type) args[argIndex]);
                } else {
                    // Otherwise the interface's first generic type is the target.
                    Class actualType = GenericUtils.findInterfaceGenerics(interfaces).get(0);
                    return JSONObject.parseObject(JSONObject.toJSONString(result.getData()), actualType);
                }
            }
        }

    }

    /**
     * Scans parameters in order and returns the first generic one whose first type argument has
     * the same name as the return type, or -1; further type arguments are not compared.
     */
    public static int findGenericParameterIndexWhichEqualToGenericReturnType2(Method method) {
        Type genericReturnType = method.getGenericReturnType();
        Type[] parameterTypes = method.getGenericParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++) {
            Type type = parameterTypes[i];
            if (parameterTypes[i] instanceof ParameterizedType && genericReturnType.getTypeName().equals(((ParameterizedType) type).getActualTypeArguments()[0].getTypeName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 unless the return type is a type variable; otherwise it returns the index of the
     * first parameter declared with a type variable of the same name.
     */
    public static int findGenericParameterIndexWhichEqualToGenericReturnType(Method method) {
        Type genericReturnType = method.getGenericReturnType();
        if (!(genericReturnType instanceof TypeVariable)) {
            return -1;
        }
        Type[] parameterTypes = method.getGenericParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++) {
            if (parameterTypes[i] instanceof TypeVariable && genericReturnType.getTypeName().equals(parameterTypes[i].getTypeName())) {
                return i;
            }
        }
        return -1;
    }

}
