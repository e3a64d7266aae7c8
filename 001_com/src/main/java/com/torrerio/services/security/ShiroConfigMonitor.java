/*
 * Watches one Shiro configuration file and calls every EnviromentChangedListener registered in the
 * servlet context when it changes. Commons IO polls the file's parent directory once a second. The
 * listener list is a context attribute that addListener, removeListeners and the change callback
 * all share. The callback reads the list on each change, so listeners added after start are still
 * called. start launches the polling thread and stop halts it; an exception from one listener is
 * logged and the rest still run.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.cal10n.LocLogger;

/**
 * 监控shiro配置文件，当文件发生改变时调用相应的监听方法
 *
 */
public class ShiroConfigMonitor {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger logger = LogUtil.getLocLogger(ShiroConfigMonitor.class, resourceManager);

    /**
     * Context attribute that holds the shared list of listeners.
     */
    private static final String LISTENERS_ATTRIBUTE = "enviromentChangedListeners";
    /**
     * Poll interval in milliseconds, so a change is noticed up to about one second late.
     */
    private static final long POLL_INTERVAL_MS = 1000L;

    private File configFile;
    private ServletContext servletContext;
    private FileAlterationMonitor monitor;

    public ShiroConfigMonitor(ServletContext servletContext, File iniFile) {
        this.servletContext = servletContext;
        this.configFile = iniFile;
    }

    public File getConfigFile() {
        return this.configFile;

    }

    public void start() {
        // The observer watches the whole parent directory, so changes to sibling files also reach
        // onFileChange and are dropped by the name check.
        FileAlterationObserver observer = new FileAlterationObserver(configFile.getParentFile());
        observer.addListener(new FileAlterationListenerAdaptor() {
            @Override
            public void onFileChange(File file) {
                // Only the file name is compared, not the full path.
                if (!file.getName().equals(configFile.getName())) {
                    return;
                }
                List<EnviromentChangedListener> listeners = getListeners(servletContext);
                // A missing attribute means nothing was added since startup or since the last
                // removeListeners.
                if (listeners == null) {
                    return;
                }

                for (EnviromentChangedListener listener : listeners) {
                    try {
                        listener.enviromentChanged();
                    } catch (Exception e) {
                        logger.warn(resourceManager.getMessage("ShiroConfigMonitor.start.Exception"), e);
                    }
                }
            }
        });
        monitor = new FileAlterationMonitor(POLL_INTERVAL_MS, observer);
        // A failure to start is logged and not rethrown, so the caller gets no sign that
        // monitoring is off.
        try {
            monitor.setThreadFactory(new NamedThreadFactory("ShirtConfigMonitor"));
            monitor.start();
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("ShiroConfigMonitor.start.Exception"), e);
        }
    }


    public void stop() {
        // Calling stop before start finds no monitor and does nothing.
        if (monitor != null) {
            try {
                monitor.stop();
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage("ShiroConfigMonitor.stop.Exception"), e);
            }
        }
    }

    public static List<EnviromentChangedListener> getListeners(ServletContext servletContext) {
        if (servletContext == null) {
            return null;
        }
        Object obj = servletContext.getAttribute(LISTENERS_ATTRIBUTE);
        if (obj instanceof List<?>) {
            // Only the List type is checked; the element type is taken on trust by the unchecked
            // cast.
            return (List<EnviromentChangedListener>) obj;
        }
        return null;
    }

    public static void addListener(ServletContext servletContext, EnviromentChangedListener listener) {
        if (servletContext == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        List<EnviromentChangedListener> listeners = getListeners(servletContext);
        // The first registration creates the list and stores it in the context; later calls append
        // to that same list.
        if (listeners == null) {
            listeners = new ArrayList<EnviromentChangedListener>();
            servletContext.setAttribute(LISTENERS_ATTRIBUTE, listeners);
        }
        listeners.add(listener);
    }

    public static void removeListeners(ServletContext servletContext) {
        if (servletContext == null) {
            return;
        }
        // Removing the attribute drops every listener at once; later file changes reach none until
        // addListener runs again.
        servletContext.removeAttribute(LISTENERS_ATTRIBUTE);
    }

}
