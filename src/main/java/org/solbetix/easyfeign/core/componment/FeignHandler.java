package org.solbetix.easyfeign.core.componment;

import java.lang.reflect.Method;

import org.solbetix.easyfeign.core.param.FeignRequestParam;

/**
 * 自定义序列化处理器
 */
public interface FeignHandler {

    /**
     * 序列化方式
     */
    void sendHandle(Class<?> clazz, Method method, FeignRequestParam param);

    /**
     * 反序列化方式
     */
    void receiveHandle(FeignRequestParam param);

}
