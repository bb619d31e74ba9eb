/*
 * The request body posted to /_feign/invoke: the interface name, a method name and an ordered
 * argument list. Each argument carries its value, the class the value had, the class the method
 * declares and, for collections, an element class. valid() is the gate run on it: it rejects a
 * blank clz or method and a null args list.
 */
package org.solbetix.easyfeign.core.param;

import java.security.InvalidParameterException;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Feign远程调用请求参数
 */
public class FeignRequestParam {

    /**
     * Feign接口的全限定名
     */
    private String clz;

    /**
     * Holds only a name, with no parameter types, so the args' type fields are all that can tell
     * overloads apart.
     */
    private String method;

    private List<FeignArgParam> args;

    /**
     * 校验请求参数
     */
    public void valid() {
        // hasText also fails on whitespace-only text, so " " is refused just like null.
        if (!StringUtils.hasText(clz)) throw new InvalidParameterException("clz must not be empty");
        if (!StringUtils.hasText(method)) throw new InvalidParameterException("method must not be empty");
        // An empty list passes, as no-argument methods need it.
        if (args == null) throw new InvalidParameterException("args must not be null");
    }

    public String getClz() {
        return clz;
    }

    public void setClz(String clz) {
        this.clz = clz;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<FeignArgParam> getArgs() {
        return args;
    }

    public void setArgs(List<FeignArgParam> args) {
        this.args = args;
    }

    /**
     * 单个参数: 值、实际类型、方法声明的类型、集合元素类型
     */
    public static class FeignArgParam {

        private Object value;

        private Class<?> trueType;

        /**
         * Can differ from trueType: the tests send Integer.class as trueType with int.class here.
         */
        private Class<?> methodType;

        /**
         * Set only for collection arguments; a String element type sent for a List<User> argument
         * is refused.
         */
        private Class<?> singleType;

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public Class<?> getTrueType() {
            return trueType;
        }

        public void setTrueType(Class<?> trueType) {
            this.trueType = trueType;
        }

        public Class<?> getMethodType() {
            return methodType;
        }

        public void setMethodType(Class<?> methodType) {
            this.methodType = methodType;
        }

        public Class<?> getSingleType() {
            return singleType;
        }

        public void setSingleType(Class<?> singleType) {
            this.singleType = singleType;
        }
    }
}
