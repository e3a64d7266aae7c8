/*
 * Reads a UTF-8 properties file from the servlet config directory and, unless it sets disable to
 * true, builds a Spring context from a fixed classpath XML using those properties as placeholder
 * values. It then publishes that context's locationStorage bean through StoreLocationHelper. init
 * stores the FilterConfig and loads once, update reloads, and destroy tears down. Every load
 * closes the previous context first, so at most one is live. init must run before update, because
 * loadConfig reads the stored FilterConfig.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.base.Charsets;
import com.torrerio.services.util.LocationStorage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StoreLocationHelper;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ElasicSearchConfigHandler extends AbstractHandler {
    private FilterConfig filterConfig;
    static final String CONFIG_FILE_NAME = "elasicsearch_config";
    private AbstractXmlApplicationContext applicationContext;
    private static final LocLogger logger = LogUtil.getLocLogger(ElasicSearchConfigHandler.class,
            ResourceManager.getCommontypesResource());
    /**
     * Replaceable through setContextFactory so a different context can be supplied.
     */
    private ApplicationContextFactory contextFactory = new ApplicationContextFactory();

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void update(Map toBeUpdated) {
        // The map is ignored; every update rereads the whole file.
        loadConfig();
    }

    private void loadConfig() {
        String configPath = Tool.getConfigPath(filterConfig.getServletContext());
        File configFile = new File(configPath, CONFIG_FILE_NAME);
        try {
            loadConfigFile(configFile);
        } catch (IOException e) {
            logger.warn("load config " + configFile.getAbsolutePath() + " failed", e);
        } catch (RuntimeException e) {
            logger.warn("load config " + configFile.getAbsolutePath() + " failed", e);
        }
    }

    private void loadConfigFile(File file) throws IOException {
        // A missing file or a directory counts as disabled and clears any previously published
        // storage.
        if (!file.exists() || !file.isFile()) {
            logger.debug("{} does not exist or it is a directory.}", file);
            closeContext();
            return;
        }
        PropertyPlaceholderConfigurer placeholderConfigurer = new PropertyPlaceholderConfigurer();
        Properties properties = new Properties();
        FileInputStream fis = new FileInputStream(file);
        try {
            InputStreamReader isr = new InputStreamReader(fis, Charsets.UTF_8);
            try {
                properties.load(isr);
            } finally {
                // 释放IO资源
                IOUtils.closeQuietly(isr);
            }
        } finally {
            IOUtils.closeQuietly(fis);
        }
        // Only "true" in any case disables; "yes" or "1" give false, so the context is still
        // built.
        boolean disable = Boolean.valueOf(properties.getProperty("disable", "false"));
        if (disable) {
            closeContext();
            return;
        }
        // The old context is closed before a new one is created, so two are never open at once.
        closeContext();
        applicationContext = contextFactory.createContext();
        placeholderConfigurer.setProperties(properties);
        // Placeholders with no matching property are left as written instead of failing the
        // refresh.
        placeholderConfigurer.setIgnoreUnresolvablePlaceholders(true);
        // Runs ahead of any other ordered post-processor the XML may declare.
        placeholderConfigurer.setOrder(Integer.MIN_VALUE);
        applicationContext.addBeanFactoryPostProcessor(placeholderConfigurer);
        applicationContext.setConfigLocation("classpath:com/torrerio/server/host/webapp/LocationStorage.xml");
        applicationContext.refresh();
        LocationStorage ls = applicationContext.getBean("locationStorage", LocationStorage.class);
        StoreLocationHelper.setLocationStorage(ls);
    }

    private void closeContext() {
        // The static reference is cleared first, so callers never get storage from a closed
        // context.
        StoreLocationHelper.setLocationStorage(null);
        // On the first load the field is still null; closeQuietly tolerates that.
        IOUtils.closeQuietly(applicationContext);
        applicationContext = null;
    }

    @Override
    public void init(FilterConfig filterConfig) {
        super.init(filterConfig);
        this.filterConfig = filterConfig;
        loadConfig();
    }

    @Override
    public void destroy() {
        try {
            // super.destroy still runs even if closing throws.
            closeContext();
        } finally {
            super.destroy();
        }
    }

    void setContextFactory(ApplicationContextFactory contextFactory) {
        this.contextFactory = contextFactory;
    }

    static class ApplicationContextFactory {
        AbstractXmlApplicationContext createContext() {
            // Returned unconfigured; loadConfigFile sets the XML location and post-processor
            // before refresh.
            return new ClassPathXmlApplicationContext();
        }
    }
}
