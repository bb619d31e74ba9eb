/*
 * Provides the RestTemplate bean; @LoadBalanced lets Spring Cloud intercept its requests and
 * choose an instance for the host name.
 */
package org.solbetix.easyfeign.core.config;

import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

public class RestTemplateConfig {

    /**
     * 负载均衡的RestTemplate: http://serverId/... 按服务名解析
     */
    @Bean
    @LoadBalanced
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
