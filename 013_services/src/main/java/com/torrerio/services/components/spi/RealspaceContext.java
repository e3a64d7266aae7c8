/*
 * Holds realspace provider settings and string properties, and builds one RealspaceProvider per
 * setting on demand. getProviders creates providers by reflection from a fixed implementation
 * class, passing each setting to a constructor declared for that setting's exact runtime class,
 * and caches them in providers; once the cache is non-empty no further building happens. List
 * getters and setters make shallow copies, except the list-taking constructor, which keeps the
 * caller's list.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class RealspaceContext {
    private static final String initFailedKey = "RealspaceContext.getProviders.init.failed";
    /**
     * Provider cache; while it is empty, getProviders tries to build it from the settings.
     */
    private List<RealspaceProvider> providers = new ArrayList<RealspaceProvider>();
    private List<RealspaceProviderSetting> providerSettings = new ArrayList<RealspaceProviderSetting>();
    private Map<String, String> properties = new HashMap<String, String>();

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(RealspaceContext.class);
    private static ResourceManager resourceManager = new ResourceManager("resource/realspace_spi");

    public List<RealspaceProviderSetting> getProviderSettings() {
        return copyList(providerSettings);
    }

    public void setProviderSettings(List<RealspaceProviderSetting> providerSettings) {
        this.providerSettings = copyList(providerSettings);
    }

    public RealspaceContext() {
    }

    /**
     * The list is kept as given, not copied, so later changes by the caller show through.
     */
    public RealspaceContext(List<RealspaceProviderSetting> providerSettings) {
        this.providerSettings = providerSettings;
    }

    /**
     * Merges into the existing map: null or empty input changes nothing, and equal keys are
     * overwritten, e.g. {a=1} plus {a=2,b=3} gives {a=2,b=3}.
     */
    public final void setProperties(Map<String, String> properties) {
        if (properties != null && properties.size() > 0) {
            this.properties.putAll(properties);
        }
    }

    public final String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * The order of names follows the HashMap and is not defined.
     */
    public final List<String> getPropertyNames() {
        Set<String> keys = this.properties.keySet();
        List<String> list = new ArrayList<String>();
        list.addAll(keys);
        return list;
    }

    public List<RealspaceProvider> getProviders() {
        if (this.providers != null && this.providers.size() > 0) {
            // This branch hands out the cached list itself, while the build path below returns a
            // copy.
            return this.providers;
        }

        for (RealspaceProviderSetting setting : this.providerSettings) {
            Object realspace_Provider = null;
            try {
                // getDeclaredConstructor matches parameter types exactly, so a setting subclass
                // needs a constructor taking that subclass, otherwise NoSuchMethodException is
                // logged for it.
                Constructor<?> constructor = Class
                    .forName("com.torrerio.services.providers.UGCRealspaceProvider").getDeclaredConstructor(setting.getClass());
                Object object = constructor.newInstance(setting);
                // An object that is not a RealspaceProvider is dropped without a log entry.
                if (object instanceof RealspaceProvider) {
                    realspace_Provider = object;

                    this.providers.add((RealspaceProvider) realspace_Provider);
                }
            } catch (InstantiationException e) {
                // Each failure is logged and the loop goes on; if one of two settings fails, one
                // provider is cached and the failed one is never retried, but if all fail the
                // cache stays empty and the next call tries again.
                logger.warn(resourceManager.getMessage(initFailedKey, e.getMessage()), e.getCause());
            } catch (IllegalAccessException e) {
                logger.warn(resourceManager.getMessage("RealspaceContext.getProviders.construct.failed", e.getMessage()), e.getCause());
            } catch (ClassNotFoundException e) {
                logger.warn(resourceManager.getMessage("RealspaceContext.getProviders.object.notExist", e.getMessage()), e.getCause());
            } catch (IllegalArgumentException e) {
                logger.warn(resourceManager.getMessage("RealspaceContext.getProviders.argument.illegal"), e.getCause());
            } catch (SecurityException e) {
                logger.warn(resourceManager.getMessage(initFailedKey, e.getMessage()), e.getCause());
            } catch (InvocationTargetException e) {
                logger.warn(resourceManager.getMessage(initFailedKey, e.getMessage()), e.getCause());
            } catch (NoSuchMethodException e) {
                logger.warn(resourceManager.getMessage(initFailedKey, e.getMessage()), e.getCause());
            }
        }
        List<RealspaceProvider> tempProviders = new ArrayList<RealspaceProvider>();
        if (providers != null) {
            tempProviders.addAll(providers);
        }
        return tempProviders;
    }

    public void setProviders(List<RealspaceProvider> providers) {
        this.providers = this.copyList(providers);
    }

    /**
     * Shallow copy: elements are shared, and null input gives null.
     */
    private List copyList(List src) {
        if (src == null) {
            return null;
        }
        List newList = new ArrayList();
        for (Object obj : src) {
            newList.add(obj);
        }
        return newList;
    }
}
