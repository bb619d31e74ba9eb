/*
 * Rethrows a remote call's failure locally from a FeignResponseResult, so parse never returns
 * normally. It throws the rebuilt exception when the exception object names a loadable Exception
 * subtype that fastjson can populate. In every other case it throws a RuntimeException carrying
 * the result's message.
 */
package org.solbetix.easyfeign.core.utils;

import com.alibaba.fastjson.JSONObject;

import org.solbetix.easyfeign.core.param.FeignResponseResult;

public class ExceptionHandler {

    public static void main(String[] args) {
        System.out.println("------------_> ");
    }

    public static void parse(FeignResponseResult result) throws Exception {
        if (result.getException() == null)
            throw new RuntimeException(result.getMessage());

        JSONObject exInfo = result.getException();
        Exception exception;

        try {
            Class<?> exceptionClass = exceptionClass(exInfo.getString("@type"));
            // 只允许反序列化异常类型
            if (!Exception.class.isAssignableFrom(exceptionClass))
                throw new RuntimeException(result.getMessage());
            // Removing @type means the class is fixed by the check above rather than by fastjson's
            // own type lookup.
            exInfo.remove("@type");
            exception = (Exception) JSONObject.parseObject(exInfo.toJSONString(), exceptionClass);

        } catch (Exception e) {
            throw new RuntimeException(result.getMessage());
        }

        throw exception;

    }

    private static Class<?> exceptionClass(String className) throws ClassNotFoundException {
        // Passing initialize=false loads the class without running its static initializers.
        return Class.forName(className, false, ExceptionHandler.class.getClassLoader());
    }
}
