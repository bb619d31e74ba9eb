package org.solbetix.easyfeign.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用@EasyFeign注解声明是一个Feign客户端
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EasyFeign {

    /**
     * 声明对应到的服务提供者Id，就是提供服务的spring.applicationName值。
     */
    String serverId();

}
