/*
 * Builds the Shiro web environment from shiro.ini in the config directory and rebuilds it when
 * asked. On startup it wraps the servlet context so the shiroConfigLocations parameter is held in
 * the wrapper. It then copies a bundled shiro.ini into place if the file is absent, points the
 * config location at that file and initializes the environment. After that it creates a config
 * monitor, registers itself with it and publishes an EnviromentAvailable flag; enviromentChanged
 * disables that flag, destroys and re-creates the environment, then enables it again.
 * customizeEnvironment merges the built-in and custom urls sections and adds a default rest filter
 * before Shiro builds its objects.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.config.Ini;
import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.web.env.EnvironmentLoaderListener;
import org.apache.shiro.web.env.IniWebEnvironment;
import org.apache.shiro.web.env.WebEnvironment;
import org.slf4j.cal10n.LocLogger;

/**
 * 重新加载shiro安全管理器的监听器,当配置发生变化的时候,重新初始化Environment
 * See {@link EnvironmentLoaderListener}
 *
 */
public class ShiroEnvironmentLoaderListener extends EnvironmentLoaderListener implements EnviromentChangedListener {

    /**
     * Classpath prefix under which both the default shiro.ini and shiroUrls.ini are looked up.
     */
    public static final String DEFAULT_SECURITY_RESOURCE_PATH = "resource/security/";
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(ShiroEnvironmentLoaderListener.class, resourceManager);
    /**
     * Wrapped context set in contextInitialized; every later rebuild reuses it, and destroy clears
     * it.
     */
    private ServletContext context;
    private ShiroConfigMonitor configMonitor;
    private EnviromentAvailable environmentAvailable;
    /**
     * Current Shiro environment; each reload replaces it, and getObject, getObjects and
     * getSecurityManager read it.
     */
    private DefaultEnvironment environment;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        this.contextInitialized(sce.getServletContext());
    }

    public void contextInitialized(ServletContext servletContext) {
        // Wrapping comes first so every later write of the config location lands in the wrapper
        // rather than the container, which can refuse setInitParameter once the context is
        // initialized.
        servletContext = wrapContext(servletContext);
        File shiroIniFile = ShiroUtil.getShiroIniFile(null);
        // Makes sure shiro.ini exists before Shiro reads it.
        checkNecessaryResources(shiroIniFile);
        this.context = servletContext;
        setConfigLocations(servletContext, shiroIniFile);
        // Calling super skips this class's initEnvironment override; the location was already set
        // one line above.
        WebEnvironment webEnvironment = super.initEnvironment(this.context);

        // Only a DefaultEnvironment exposes named objects, so any other environment aborts
        // startup.
        if (webEnvironment instanceof DefaultEnvironment) {
            environment = (DefaultEnvironment) webEnvironment;
            configMonitor = new ShiroConfigMonitor(context, shiroIniFile);
            ShiroConfigMonitor.addListener(servletContext, this);

            environmentAvailable = new EnviromentAvailable();
            EnviromentAvailable.setEnviromentAvailable(servletContext, environmentAvailable);
        } else {
            throw new IllegalStateException("can not get object configured in shiro.ini");
        }
    }

    @Override
    protected void customizeEnvironment(WebEnvironment environment) {
        // The main ini comes from the config directory; its urls section is replaced further down.
        Ini ini = new Ini();
        Ini shiroUrlsIni = new Ini();
        ini.loadFromPath(Tool.getConfigPath() + "/" + ShiroUtil.SHIRO_INI_RESOURCENAME);
        // Try-with-resources closes both the reader and the stream, including when load throws.
        try (InputStream input = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(DEFAULT_SECURITY_RESOURCE_PATH + ShiroUtil.SHIRO_URLS_INI_RESOURCENAME);
             Reader reader = new InputStreamReader(input, "UTF-8")) {
            shiroUrlsIni.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Ini.Section shiroUrls = shiroUrlsIni.getSection("urls");
        Ini.Section customUrls = null;
        File customUrlFile = new File(Tool.getConfigPath(), ShiroUtil.SHIRO_CUSTOM_URLS_INI_RESOURCENAME);
        if (customUrlFile.exists()) {
            Ini shiroCustomIni = new Ini();
            shiroCustomIni.loadFromPath(Tool.getConfigPath() + "/" + ShiroUtil.SHIRO_CUSTOM_URLS_INI_RESOURCENAME);
            // A custom file without a urls section leaves the built-in urls unchanged.
            if (shiroCustomIni.get("urls") != null) {
                customUrls = shiroCustomIni.get("urls");
                //如果自定义要保护的urls用到了shiroUrls内置的key，则把shiroUrls中的key去掉，避免自定义的urls拿不到
                for (Map.Entry<String, String> entry : customUrls.entrySet()) {
                    if (shiroUrls.get(entry.getKey()) != null) {
                        shiroUrls.remove(entry.getKey());
                    }
                }
                // Built-in entries are appended after the custom ones, so custom patterns come
                // first in the section.
                customUrls.putAll(shiroUrls);
            }
        }
        if (customUrls != null) {
            shiroUrls = customUrls;
        }
        ini.put("urls", shiroUrls);
        addRestFilter(ini);
        ((IniWebEnvironment) environment).setIni(ini);
        super.customizeEnvironment(environment);
    }

    private void addRestFilter(Ini ini) {
        // A rest entry already in shiro.ini's main section takes precedence; the default filter is
        // added only when none is present.
        Ini.Section section = ini.getSection("main");
        if (!section.containsKey("rest")) {
            section.put("rest", "com.torrerio.services.filter.HttpMethodWithPatchPermissionFilter");
        }
    }

    /**
     * The location is a file: URL of the absolute path; on a wrapped context it is stored in the
     * wrapper.
     */
    private static void setConfigLocations(ServletContext context, File shiroIni) {
        try {
            context.setInitParameter("shiroConfigLocations", "file:" + shiroIni.getAbsolutePath());
        } catch (NoSuchMethodError e) {
            //当系统须兼容低版本servlet的时候，很容易出现这个错误
            logger.debug(e.getMessage(), e);
        }
    }

    ServletContext wrapContext(ServletContext servletContext) {
        return new CustomContextWrapper(servletContext);
    }

    /**
     * Delegates to the current environment, which stays null until contextInitialized succeeds.
     */
    public <T> T getObject(String objectName, Class<T> clz) {
        return this.environment.getObject(objectName, clz);
    }

    public Map<String, Object> getObjects() {
        return environment.getObjects();
    }

    /**
     * The monitor exists only after contextInitialized has run.
     */
    public void startMonitor() {
        this.configMonitor.start();
    }

    @Override
    public void enviromentChanged() {
        // Availability is disabled for the whole swap, and the finally re-enables it even when the
        // rebuild throws. The rebuild goes through the override, which resets the config location
        // first.
        try {
            environmentAvailable.disable();
            destroyEnvironment(this.context);
            environment = (DefaultEnvironment) initEnvironment(this.context);
        } finally {
            environmentAvailable.enable();
        }
    }


    public org.apache.shiro.mgt.SecurityManager getSecurityManager() {
        return environment != null ? environment.getSecurityManager() : null;
    }

    /**
     * Does nothing when the file exists, so an edited shiro.ini is never overwritten.
     */
    public static void checkNecessaryResources(File shiroIni) {
        if (shiroIni.exists()) {
            return;
        }
        copyResource(Thread.currentThread().getContextClassLoader().getResourceAsStream(DEFAULT_SECURITY_RESOURCE_PATH + ShiroUtil.SHIRO_INI_RESOURCENAME), shiroIni);
    }

    @Override
    public WebEnvironment initEnvironment(ServletContext servletContext) {
        // Reset on every call so each reload reads the current shiro.ini path.
        servletContext.setInitParameter("shiroConfigLocations", "file:" + ShiroUtil.getShiroIniFile(null).getAbsolutePath());
        return super.initEnvironment(servletContext);
    }

    /**
     * IO errors are only logged at debug level and not rethrown, so a failed copy shows up later
     * when Shiro reads the file. The output stream is closed by try-with-resources and the input
     * in the finally block.
     */
    private static void copyResource(InputStream in, File resourceFile) {
        try (OutputStream out = new FileOutputStream(resourceFile)) {
            IOUtils.copy(in, out);
        } catch (FileNotFoundException e) {
            logger.debug("file " + resourceFile.getAbsolutePath(), e);
        } catch (IOException e) {
            logger.debug("ioException ,and message is: " + e.getMessage(), e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.debug("ioException ,and message is: " + e.getMessage(), e);
            }
        }
    }

    public String getShiroIniFile() {
        return ShiroUtil.getShiroIniFile(null).getAbsolutePath();
    }

    /**
     * Stops the monitor and drops its listeners before the context reference is cleared, then
     * disposes the Manager singleton and resets it to null.
     */
    public void destroy() {
        if (configMonitor != null) {
            configMonitor.stop();
        }
        if (context != null) {
            ShiroConfigMonitor.removeListeners(context);
            this.context = null;
        }
        environmentAvailable = null;
        Manager.getInstance().dispose();
        Manager.setInstance(null);
    }

    /**
     * Keeps shiroConfigLocations, matched case-insensitively, in its own field and passes every
     * other parameter through to the wrapped context.
     */
    public static class CustomContextWrapper extends ServletContextWrapper {
        private String configLocations = null;
        private static final String CONFIG_LOCATIONS_PARAM = "shiroConfigLocations";

        public CustomContextWrapper(ServletContext servletContext) {
            super(servletContext);
            this.servletContext = servletContext;
        }

        @Override
        public boolean setInitParameter(String key, String value) {
            if (CONFIG_LOCATIONS_PARAM.equalsIgnoreCase(key)) {
                configLocations = value;
                return true;
            }
            return servletContext.setInitParameter(key, value);
        }

        @Override
        public String getInitParameter(String name) {
            if (CONFIG_LOCATIONS_PARAM.equalsIgnoreCase(name)) {
                return configLocations;
            }
            return servletContext.getInitParameter(name);
        }

    }

}
