/*
 * Bean-definition registry post-processor that scans the configured package during context startup
 * and registers a proxy-backed bean for each @EasyFeign interface through FeignProxyFacadeScanner.
 * It does nothing in the later bean-factory phase.
 */
package org.solbetix.easyfeign.core.proxy.feign;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.util.StringUtils;

/**
 * 注册sender桩代理类
 */
public class FeignProxyRegister implements BeanDefinitionRegistryPostProcessor {

    private final String basePackage;

    public FeignProxyRegister(String basePackage) {
        this.basePackage = basePackage;
    }

    /**
     * 注册类
     */
    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        // A null or empty package skips scanning, so no proxies are registered. EasyFeignConfig
        // passes "com" rather than an empty value.
        if(StringUtils.isEmpty(basePackage)){
            return;
        }
        FeignProxyFacadeScanner scanner = new FeignProxyFacadeScanner(registry);
        scanner.doScan(this.basePackage);
    }

    /**
     * 这里我们不做后置处理
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

}
