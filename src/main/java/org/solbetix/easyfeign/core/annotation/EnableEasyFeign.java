/*
 * Annotation for the application's startup class that brings EasyFeign into a Spring context. It
 * imports the framework's configuration and component classes, scans org.solbetix.easyfeign for
 * components, and makes the annotated bean depend on the beans named feignConsumer and
 * restTemplateInstance.
 */
package org.solbetix.easyfeign.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.solbetix.easyfeign.core.FeignConsumer;
import org.solbetix.easyfeign.core.FeignProvider;
import org.solbetix.easyfeign.core.config.EasyFeignConfig;
import org.solbetix.easyfeign.core.config.RestTemplateConfig;
import org.solbetix.easyfeign.core.config.RestTemplateInstance;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;

/**
 * Feign消费端
 * 该注解用在带有main（public static void main）函数的启动类上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import({EasyFeignConfig.class,
        FeignConsumer.class,
        FeignProvider.class,
        RestTemplateConfig.class,
        RestTemplateInstance.class})
@DependsOn({"feignConsumer", "restTemplateInstance"})
@ComponentScan(basePackages = {"org.solbetix.easyfeign"})
public @interface EnableEasyFeign {

    // Package scanned for @EasyFeign interfaces. EasyFeignConfig reads it from the first bean
    // carrying this annotation and uses "com" when it is left empty.
    String basePackage() default "";
}
