/*
 * Configuration that builds the FeignProxyRegister bean, taking the package to scan from the
 * @EnableEasyFeign annotation on the startup class.
 */
package org.solbetix.easyfeign.core.config;

import org.solbetix.easyfeign.core.annotation.EnableEasyFeign;
import org.solbetix.easyfeign.core.proxy.feign.FeignProxyRegister;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.util.StringUtils;

public class EasyFeignConfig {

    /**
     * 注册sender桩代理, 扫描@EnableEasyFeign的basePackage, 未指定时扫描"com"
     */
    @Bean
    public FeignProxyRegister proxyRegister(ApplicationContext applicationContext) {
        String[] enabled = applicationContext.getBeanNamesForAnnotation(EnableEasyFeign.class);
        // With no annotated bean the package stays empty, and otherwise only the first match is
        // read. For example, basePackage "org.demo" is scanned as given, while an empty value
        // falls through to "com" below.
        String basePackage = enabled.length == 0 ? "" : applicationContext.findAnnotationOnBean(enabled[0], EnableEasyFeign.class).basePackage();
        return new FeignProxyRegister(StringUtils.hasText(basePackage) ? basePackage : "com");
    }
}
