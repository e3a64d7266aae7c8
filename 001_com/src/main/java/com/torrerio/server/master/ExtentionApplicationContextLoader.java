/*
 * Builds a child Spring XML context from file-system and classpath configuration files, and shares
 * with it selected beans and properties from the parent context that Spring injects. The setters
 * collect locations and dependencies. load then creates and refreshes the context, get reads beans
 * from it, and destroy closes it. A single missing file or classpath resource turns load into a
 * no-op, and get then returns MethodInvokingHelper.nullObject for the requested class instead.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PreferencesPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 辅助加载扩展的{@link ApplicationContext}.
 */
public class ExtentionApplicationContextLoader implements ApplicationContextAware {

    private static final String filePrefix = "file:";
    private static final String classpathPrefix = "classpath:";
    /**
     * Grows across calls to both setters, in call order. Each entry carries its scheme prefix, so
     * the context resolves it against the file system or the classpath.
     */
    private List<String> configLocations = Lists.newLinkedList();
    /**
     * Starts true and can only become false. Once any location is missing, load builds nothing and
     * get stops reading from fileContext.
     */
    private boolean resourcesFound = true;
    private FileSystemXmlApplicationContext fileContext;
    private ApplicationContext parentContext;
    private BeanDependence[] beanDependences;
    private Properties propertiesDependences;

    /**
     * 设定配置文件的绝对路径。
     *
     * @param files 配置文件的绝对路径。
     */
    public void setFiles(String[] files) {
        if (ArrayUtils.isEmpty(files)) {
            return;
        }
        for (String file : files) {
            // Existence is checked when the setter is called, not at load. Example: for {"/a.xml",
            // "/b.xml"} with only /a.xml present, "file:/a.xml" is added and resourcesFound is
            // cleared, so load builds nothing.
            if (new File(file).exists()) {
                configLocations.add(filePrefix + file);
            } else {
                resourcesFound = false;
            }
        }
    }

    /**
     * 设定classpath上的配置文件的路径。
     *
     * @param classpaths 配置文件在classpath上的路径。
     */
    public void setClasspaths(String[] classpaths) {
        if (ArrayUtils.isEmpty(classpaths)) {
            return;
        }
        for (String classpath : classpaths) {
            // The lookup uses the class loader returned by ClassUtils.contextLoader, so the path
            // is a class-loader resource name. A null result marks the whole set as missing.
            if (ClassUtils.contextLoader().getResource(classpath) != null) {
                configLocations.add(classpathPrefix + classpath);
            } else {
                resourcesFound = false;
            }
        }
    }


    /**
     * 构造出{@link ApplicationContext}。
     */
    public void load() {
        // fileContext stays null here, which destroy tolerates.
        if (!resourcesFound) {
            return;
        }
        fileContext = new FileSystemXmlApplicationContext();
        if (ArrayUtils.isNotEmpty(beanDependences)) {
            // This processor runs during refresh, so setApplicationContext must already have
            // supplied parentContext. Each dependence fetches the parent bean called name and
            // registers it in the child as a singleton called as.
            fileContext.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {

                @Override
                public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
                        throws BeansException {
                    for (BeanDependence dependence : beanDependences) {
                        beanFactory.registerSingleton(dependence.as, parentContext.getBean(dependence.name));
                    }
                }
            });
        }
        fileContext.setConfigLocations(configLocations.toArray(new String[configLocations.size()]));
        if (propertiesDependences != null) {
            PreferencesPlaceholderConfigurer propertyPlaceholderConfigurer = new PreferencesPlaceholderConfigurer();
            propertyPlaceholderConfigurer.setProperties(propertiesDependences);
            // The configurer is created outside any bean factory, so Spring gives it no
            // initialization callback; it is initialized here before it is handed to the context.
            propertyPlaceholderConfigurer.afterPropertiesSet();
            fileContext.addBeanFactoryPostProcessor(propertyPlaceholderConfigurer);
        }
        // Parses the collected files and creates the beans. Any failure during refresh propagates
        // to the caller of load.
        fileContext.refresh();
    }

    /**
     * 获取配置bean {@code jndiName} ,并强制转为{@code clazz}类型。
     *
     * @param jndiName 要获取的配置bean。
     * @param clazz    要转为的类型。
     * @param <T>      泛型类型。
     * @see ApplicationContext#getBean(String, Class)
     */
    public <T> T get(String jndiName, Class<T> clazz) {
        if (!resourcesFound) {
            return MethodInvokingHelper.nullObject(clazz);
        }
        return fileContext.getBean(jndiName, clazz);
    }

    /**
     * 将所需要的bean从parent中转移到此容器中。
     */
    public void setBeanDependences(BeanDependence[] beanDependences) {
        // Stores a copy of the array, so later changes to the caller's array do not change which
        // beans load registers.
        this.beanDependences = ArrayUtils.clone(beanDependences);
    }

    /**
     * 设置这个子{@link ApplicationContext}依赖的属性，加载时通过{@link PreferencesPlaceholderConfigurer}
     * 替换配置文件中的占位符。多次设置时属性会合并。
     */
    public void setPropertiesDependences(Properties properties) {
        // The first Properties object passed in becomes the holder, and later calls copy their
        // entries into it with putAll. A key that is set twice keeps the later value.
        if (this.propertiesDependences != null) {
            this.propertiesDependences.putAll(properties);
        } else {
            this.propertiesDependences = properties;
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Supplies the parent that load's post-processor fetches beans from by name.
        this.parentContext = applicationContext;
    }

    /**
     * 销毁加载出的{@link ApplicationContext}。
     */
    public void destroy() {
        if (fileContext != null) {
            fileContext.destroy();
        }
    }
}
