/*
 * Invocation handler behind each EasyFeign proxy; methods declared by Object never cause a
 * request, and all others go to FeignConsumer.send with the interface class, Method and raw
 * argument array.
 */
package org.solbetix.easyfeign.core.proxy.feign;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.solbetix.easyfeign.core.FeignConsumer;

/**
 * 桩类代理: 把接口方法的调用交给FeignConsumer发送, Object的方法在本地处理
 */
public class FeignProxyHandler<T> implements InvocationHandler {

    private final Class<T> interfaces;

    public FeignProxyHandler(Class<T> interfaces) {
        this.interfaces = interfaces;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                // Identity comparison, so a proxy equals only itself.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                // For a Proxy this leaves only toString, which returns a fixed label.
                default: return "EasyFeign proxy of " + interfaces.getName();
            }
        }
        return FeignConsumer.send(interfaces, method, args);
    }
}
