/*
 * Fluent builder for the master's Spring XML context. workerParamsBeanLocation loads a classpath
 * context straight away, with its placeholders resolved against a single home property. build
 * returns a file-system context that has not been refreshed; it resolves the same home placeholder
 * and, during refresh, receives three singletons: the worker start parameter factory taken from
 * that classpath context, the original multi-worker setting and the config path.
 * workerParamsBeanLocation must therefore run before the returned context is refreshed. home
 * should be set before either call, because each copies the value home has at that moment.
 */
package com.torrerio.server.master;

import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.services.util.Tool;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class MasterApplicationContextBuilder {

    private static final String WORKER_START_PARAM_FACTORY_BEAN = "workerStartParamFactory";
    private static final String ORIGINAL_MULTI_WORKER_SETTING_BEAN = "originalMultiWorkerSetting";
    private static final String ISERVER_CONFIG_PATH_BEAN = "iserverConfigPath";
    private String masterLocation;
    private String home;
    private ApplicationContext parentContext;
    private MultiWorkerSetting multiWorkerSetting;
    private String iserverConfigPath;

    /**
     * home starts from Tool.getIserverHome. home(...) replaces it only for calls made afterwards.
     */
    public MasterApplicationContextBuilder() {
        home = Tool.getIserverHome();
    }

    public MasterApplicationContextBuilder masterBeanLocation(final String location) {
        masterLocation = location;
        return this;
    }

    public MasterApplicationContextBuilder workerParamsBeanLocation(final String location) {
        // Refreshed here at call time, unlike the context from build, so a bad location fails this
        // call.
        ClassPathXmlApplicationContext cx = new ClassPathXmlApplicationContext();
        cx.setConfigLocations(new String[]{location});
        Properties properties = new Properties();
        properties.setProperty("home", home);
        PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
        configurer.setProperties(properties);
        cx.addBeanFactoryPostProcessor(configurer);
        cx.refresh();
        parentContext = cx;
        return this;
    }

    public MasterApplicationContextBuilder home(final String home) {
        this.home = home;
        return this;
    }

    public MasterApplicationContextBuilder originalMultiWorkerSetting(final MultiWorkerSetting multiWorkerSettings) {
        this.multiWorkerSetting = multiWorkerSettings;
        return this;
    }

    public MasterApplicationContextBuilder iserverConfigPath(final String iserverConfigPath) {
        this.iserverConfigPath = iserverConfigPath;
        return this;
    }

    public AbstractXmlApplicationContext build() {
        // The caller must call refresh on the result; the post-processors added below run only
        // then.
        FileSystemXmlApplicationContext cx = new FileSystemXmlApplicationContext();
        Properties properties = new Properties();
        properties.setProperty("home", home);
        PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
        configurer.setProperties(properties);
        cx.addBeanFactoryPostProcessor(configurer);
        cx.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {

            @Override
            public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
                // Reads parentContext at refresh time, so workerParamsBeanLocation must have been
                // called before the returned context is refreshed.
                Object startParamFactory = parentContext.getBean(WORKER_START_PARAM_FACTORY_BEAN);
                // The builder's fields are read at refresh time, not when build runs, so setters
                // called after build but before refresh still take effect.
                beanFactory.registerSingleton(ORIGINAL_MULTI_WORKER_SETTING_BEAN, multiWorkerSetting);
                beanFactory.registerSingleton(ISERVER_CONFIG_PATH_BEAN, iserverConfigPath);
                beanFactory.registerSingleton(WORKER_START_PARAM_FACTORY_BEAN, startParamFactory);
            }
        });
        // One location, resolved by FileSystemXmlApplicationContext.
        cx.setConfigLocation(masterLocation);
        return cx;
    }
}
