/*
 * Exposes POST /_feign/invoke, which receives a serialized call, finds the Spring bean
 * implementing the named @EasyFeign interface, rebuilds the arguments and invokes the method. Each
 * outcome is reported in a FeignResponseResult: success with data, or failure with a message and,
 * when the target method threw, the serialized exception. Implementations are looked up once per
 * interface name and cached in a static map. Argument decoding checks each caller-supplied type
 * against the parameter type declared on the interface, resolved against the implementation class.
 */
package org.solbetix.easyfeign.core;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.solbetix.easyfeign.core.annotation.EasyFeign;
import org.solbetix.easyfeign.core.componment.FeignHandler;
import org.solbetix.easyfeign.core.param.FeignRequestParam;
import org.solbetix.easyfeign.core.param.FeignResponseResult;
import org.solbetix.easyutils.BeanMapper;
import org.solbetix.easyutils.ReflectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Feign远程调用: Provider
 * (动态的加载服务提供者Feign接口的实现类，供远程的服务消费者使用)
 * TODO: 从服务消费者接收请求，并返回结果
 */
@RestController
@RequestMapping(value = "/_feign", produces = "application/json;charset=utf-8")
public class FeignProvider {

    private static final Logger logger = LoggerFactory.getLogger(FeignProvider.class);

    /**
     * Optional hooks; the field is null when none exist.
     */
    @Autowired(required = false)
    private List<FeignHandler> handlers;

    @Autowired
    private ApplicationContext applicationContext;
    /**
     * Cache from interface name to chosen bean, shared by all instances of this class and never
     * evicted.
     */
    private static final Map<String, Object> beans = new ConcurrentHashMap<>();

    /**
     * Feign请求转发
     * @param param FeignRequestParam
     * @return FeignResponseResult
     */
    @PostMapping("/invoke")
    public FeignResponseResult invoke(@RequestBody FeignRequestParam param) {
        // Errors are reported inside this result instead of as HTTP error statuses.
        FeignResponseResult result = new FeignResponseResult();
        try {
            logger.info("Feign Receipt: {}", JSONObject.toJSONString(param));
            param.valid();
            // Handlers see the request before the bean lookup and argument decoding.
            if (handlers != null) handlers.forEach(h -> h.receiveHandle(param));
            Object bean = getBean(param.getClz());
            // TODO: 检测接口是否有实现类
            if (bean instanceof Proxy) {
                // A JDK proxy bean counts as having no real implementation; the message names the
                // last segment of the class name, so a.b.UserApi gives UserApi followed by the
                // text.
                result.setSuccess(false);
                result.setMessage(Arrays.stream(param.getClz().split("\\.")).collect(Collectors.toList()).getLast()
                        + "没有实现");
                return result;
            }
            // The method is found from the declared classes sent by the caller, not the runtime
            // classes, so overloads resolve the same way on both sides.
            Class<?>[] parameterTypes = param.getArgs().stream()
                    .map(FeignRequestParam.FeignArgParam::getMethodType)
                    .toArray(Class<?>[]::new);
            // The method is looked up on the interface that feignInterface has verified, so only
            // methods of an @EasyFeign interface can be invoked.
            Method method = feignInterface(param.getClz()).getMethod(param.getMethod(), parameterTypes);
            // Only the first row, the decoded values, is used for the call.
            Object[][] params = parseParams(param, method, bean.getClass());
            Object[] args = params[0];
            Object invoke = method.invoke(bean, args);
            result.setSuccess(true);
            // A null return leaves data unset, which the consumer turns into null.
            if(invoke != null){
                result.setData(invoke);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage("method not found");
        } catch (InvocationTargetException e) {
            // Traces are trimmed before logging and serializing: the wrapper keeps one frame and
            // the target exception none, so the returned exception JSON carries no stack.
            e.setStackTrace(new StackTraceElement[]{e.getStackTrace()[2]});
            e.printStackTrace();
            result.setSuccess(false);
            // The message comes from the exception thrown inside the implementation, not from the
            // reflection wrapper.
            result.setMessage(e.getCause().getMessage());
            e.getTargetException().setStackTrace(new StackTraceElement[0]);
            result.setException(JSONObject.parseObject(JSONObject.toJSONString(e.getTargetException())));
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private Object getBean(String clz) {
        // TODO: 获取接口的实现类
        try {
            // TODO: 根据全限定路径名获取缓存中的接口实现类
            Object bean = beans.get(clz);
            if (bean == null) {
                // Comparing the boolean isProxyClass puts false first, so min returns a non-proxy
                // bean when one exists and a proxy only otherwise.
                Class<?> beanType = feignInterface(clz);
                // TODO: 根据类型获取容器中实现此接口类型的实现类对象
                Collection<?> list = applicationContext.getBeansOfType(beanType).values();
                // TODO: 过滤实现类: 先取不是代理的实现类, 只有代理时取代理
                bean = list.stream().min(Comparator.comparing(l -> Proxy.isProxyClass(l.getClass()))).orElse(null);
                // No bean of the type exists at all.
                if (null == bean) {
                    throw new InvalidParameterException("interface has no implementation: " + clz);
                }
                // TODO: 缓存接口的实现类
                beans.put(clz, bean);
            }
            return bean;
        } catch (ClassNotFoundException e) {
            // An unknown class name becomes InvalidParameterException, which invoke reports as a
            // failed result.
            throw new InvalidParameterException("Cannot found interface: " + clz);
        }
    }

    private static Class<?> feignInterface(String clz) throws ClassNotFoundException {
        // Loads the class without initialising it, and rejects anything that is not an interface
        // annotated with @EasyFeign.
        Class<?> type = Class.forName(clz, false, FeignProvider.class.getClassLoader());
        if (!type.isInterface() || !type.isAnnotationPresent(EasyFeign.class)) {
            throw new InvalidParameterException("Not an EasyFeign interface: " + clz);
        }
        return type;
    }

    /**
     * TODO: 参数解析 (按方法声明的类型, 泛型按实现类解析)
     * @param param
     * @param method Feign接口的方法
     * @param implementation 接口的实现类
     * @return Object[]
     */
    private Object[][] parseParams(FeignRequestParam param, Method method, Class<?> implementation) {
        // Returns two rows, the decoded values and the declared classes, both indexed like the
        // incoming arguments.
        Object[] values = new Object[param.getArgs().size()];
        Class<?>[] methodTypes = new Class[param.getArgs().size()];
        for (int i = 0; i < param.getArgs().size(); i++) {
            FeignRequestParam.FeignArgParam arg = param.getArgs().get(i);
            Object value = arg.getValue();
            Class<?> trueType = arg.getTrueType();
            Class<?> methodType = arg.getMethodType();
            // Resolves the declared parameter type against the implementation, so a parameter T of
            // Api<T> implemented with T = User resolves to User.
            ResolvableType declared = ResolvableType.forMethodParameter(method, i, implementation);
            // The caller's runtime class must be the declared class or a subtype of it.
            if (trueType != null && methodType != null && !ClassUtils.isAssignable(methodType, trueType)) {
                throw new InvalidParameterException("Argument type mismatch: " + trueType.getName());
            }
            // Null or empty-string values, and values without a runtime class, are passed on as
            // received.
            if (StringUtils.isEmpty(value) || trueType == null) {
                // 不处理
            } else if (trueType == Class.class) {
                // TODO: 类名转换成类
                try {
                    // A Class argument arrives as its name and is loaded without initialisation.
                    value = Class.forName(String.valueOf(value), false, FeignProvider.class.getClassLoader());
                } catch (Exception e) {
                    throw new InvalidParameterException("Class " + value + " not exists");
                }
            } else if (ReflectUtils.isBaseType(trueType)
                    || ReflectUtils.isDateType(trueType)
                    || trueType.isEnum()) {
                // TODO: 如果是基本类型，直接转换
                value = BeanMapper.map(value, trueType);
            } else {
                // Elements decode as the caller's singleType when it fits the declared element
                // type; a declared List<Number> with singleType Integer decodes Integers.
                if (ReflectUtils.isCollectionType(arg.getMethodType())) {
                    // TODO: 如果是集合类型，根据集合中的泛型解析json
                    Class<?> singleType = boundType(arg.getSingleType(), declared.asCollection().resolveGeneric(0));
                    Type type = new ParameterizedTypeImpl(new Type[]{singleType}, null, methodType);
                    value = JSONObject.parseObject(JSONObject.toJSONString(value), type);
                } else if (ReflectUtils.isMapType(arg.getTrueType())) {
                    // TODO: 如果是Map类型，根据Map中的泛型解析json
                    Class<?> singleType = boundType(arg.getSingleType(), declared.asMap().resolveGeneric(1));
                    // Map keys are always decoded as String; only the value type is bounded.
                    Type keyClz = String.class;
                    Type type = new ParameterizedTypeImpl(new Type[]{keyClz, singleType}, LinkedHashMap.class, LinkedHashMap.class);
                    value = JSONObject.parseObject(JSONObject.toJSONString(value), type);
                } else {
                    // TODO: 否则按bean处理，解析json
                    value = JSONObject.parseObject(JSONObject.toJSONString(value), boundType(trueType, declared.resolve()));
                }
            }
            values[i] = value;
            methodTypes[i] = methodType;
        }
        return new Object[][]{values, methodTypes};
    }

    /**
     * 解析用的类型: 调用方给的类型须是方法声明的类型或其子类; 声明为Object(或无法确定)时不按调用方给的类型解析, 未给时用声明的类型
     */
    private static Class<?> boundType(Class<?> chosen, Class<?> declared) {
        // An Object or unresolved declaration decodes as Object and ignores the caller's type; for
        // a declared Number, a chosen Integer gives Integer, null gives Number, and String throws.
        if (declared == null || declared == Object.class) return Object.class;
        if (chosen == null) return declared;
        if (!ClassUtils.isAssignable(declared, chosen)) {
            throw new InvalidParameterException("Argument type mismatch: " + chosen.getName());
        }
        return chosen;
    }

}
