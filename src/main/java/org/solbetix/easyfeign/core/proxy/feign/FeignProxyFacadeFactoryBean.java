/*
 * Factory bean that, for one interface type, produces a JDK dynamic proxy whose method calls go to
 * a FeignProxyHandler built for that interface.
 */
package org.solbetix.easyfeign.core.proxy.feign;

import java.lang.reflect.Proxy;

import org.springframework.beans.factory.FactoryBean;

/**
 * 桩类代理工厂Bean
 */
public class FeignProxyFacadeFactoryBean<T> implements FactoryBean<T> {

    private Class<T> interfaces;

    public FeignProxyFacadeFactoryBean(Class<T> interfaces) {
        this.interfaces = interfaces;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getObject() throws Exception {
        // Because isSingleton returns true, Spring caches this result, so each interface bean gets
        // a single proxy.
        return (T) Proxy.newProxyInstance(interfaces.getClassLoader(), new Class[]{interfaces}, new FeignProxyHandler<>(interfaces));
    }

    @Override
    public Class<?> getObjectType() {
        return this.interfaces;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
