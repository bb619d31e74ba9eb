/*
 * Classpath scanner that turns interfaces annotated with @EasyFeign into proxy-backed beans.
 * doScan adds an include-all filter, then lets Spring's scanner find candidates, which
 * isCandidateComponent narrows to annotated interfaces. Each registered definition is then
 * rewritten so its bean class is FeignProxyFacadeFactoryBean, with the interface's class name as
 * constructor argument. Definitions go into the registry passed at construction, so scanning must
 * happen while bean definitions are still being collected.
 */
package org.solbetix.easyfeign.core.proxy.feign;

import java.util.Set;

import org.solbetix.easyfeign.core.annotation.EasyFeign;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.AnnotationMetadata;

/**
 * 启动feign消费端服务类
 */
public class FeignProxyFacadeScanner extends ClassPathBeanDefinitionScanner {

    FeignProxyFacadeScanner(BeanDefinitionRegistry registry) {
        // Passing false turns off Spring's default @Component filters, so only the filter added in
        // doScan selects classes.
        super(registry, false);
    }

    /**
     * 扫描指定包下的类并生成beanDefinition
     */
    @Override
    protected Set<BeanDefinitionHolder> doScan(String... basePackages) {
        // Must run before super.doScan, because with no include filter the scanner would find
        // nothing.
        addFilter();

        Set<BeanDefinitionHolder> beanDefinitionHolders = super.doScan(basePackages);

        // super.doScan has already registered these definitions, and the holders wrap those same
        // objects. The edits below therefore change what the registry instantiates.
        createBeanDefinition(beanDefinitionHolders);

        return beanDefinitionHolders;
    }

    public void registerFeignClients(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {

    }

    /**
     * 判断某个类是否可以被注册成Bean
     */
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        // Replaces Spring's default check, which rejects interfaces. For example, an interface
        // directly annotated with @EasyFeign passes, while an annotated class or an unannotated
        // interface is skipped.
        AnnotationMetadata metadata = beanDefinition.getMetadata();
        /**
         * 当前类上的注解类型名
         */
        Set<String> annotationTypes = metadata.getAnnotationTypes();
        return metadata.isInterface() &&
               annotationTypes.contains(EasyFeign.class.getName());
    }


    /**
     * 添加过滤器
     */
    private void addFilter() {
        // 配置扫描器满足某些要求 MetadataReader：接口的详细信息
        // 这里设置扫描满足所有接口的类
        // TRUE：匹配条件
        addIncludeFilter(((metadataReader, metadataReaderFactory) -> true));

    }

    /**
     * 创建BeanDefinition
     */
    private void createBeanDefinition(Set<BeanDefinitionHolder> beanDefinitionHolders) {
        for (BeanDefinitionHolder beanDefinitionHolder : beanDefinitionHolders) {
            // The cast holds because the classpath scanner produces ScannedGenericBeanDefinition,
            // a subclass of GenericBeanDefinition.
            GenericBeanDefinition beanDefinition = (GenericBeanDefinition) beanDefinitionHolder.getBeanDefinition();
            // This must read the interface name before setBeanClass replaces it. Spring converts
            // the String into the Class the factory constructor expects.
            beanDefinition.getConstructorArgumentValues().addGenericArgumentValue(beanDefinition.getBeanClassName());
            // 都转变成FactoryBean
            beanDefinition.setBeanClass(FeignProxyFacadeFactoryBean.class);
            // 依赖注入按照类型（by type）
            beanDefinition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE);

        }
    }
}
