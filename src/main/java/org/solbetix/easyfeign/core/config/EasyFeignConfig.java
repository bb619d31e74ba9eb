package org.solbetix.easyfeign.core.config;

import org.solbetix.easyfeign.core.proxy.feign.FeignProxyRegister;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;

public class EasyFeignConfig {

    /**
     * 注册sender桩代理
     */
    @Bean
    public FeignProxyRegister proxyRegister(ApplicationContext applicationContext) {
        return new FeignProxyRegister("com");
    }
}
