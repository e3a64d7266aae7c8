/*
 * Holds a component's configuration, its string properties and its map providers, and hands
 * providers out by type. Providers come from setProviders, or are built on the first
 * getProviders() call that finds the list empty. In that case, each stored setting's class name is
 * looked up in the provider descriptors under META-INF/extensions/providers. The implementation
 * named there is then constructed reflectively, with the setting as its argument.
 * getProviders(Class) and getProvider read the providers list as it stands and do not trigger that
 * construction.
 */
package com.torrerio.services.components;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.ProviderInfo;
import com.torrerio.services.components.spi.ProviderInfoResolver;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/*
 * 已过时的类。
 * @deprecated
 */
@Deprecated
public class MapContext implements ComponentContext {
    private MapConfig config = null;
    private java.util.Map<String, String> properties = new HashMap<String, String>();
    /**
     * Filled by setProviders, or lazily by getProviders(). Once it is non-empty it is not rebuilt,
     * so later settings do not produce new providers.
     */
    private List<MapProvider> providers = new ArrayList<MapProvider>();
    private List<MapProviderSetting> providerSettings = new ArrayList<MapProviderSetting>();
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Package-visible logger whose messages are resolved with the JVM default locale.
     */
    static LocLogger logger = loggerFactory.getLocLogger(MapContext.class);
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.components");
    /**
     * One message key shared by the instantiation, security, invocation and missing-constructor
     * failures.
     */
    private static final String mapProviderFailedKey = "MapContext.getProviders.initialize.mapProvider.failed";

    public void setConfig(MapConfig config) {
        this.config = config;
    }

    public MapConfig getConfig() {
        return this.config;
    }

    public void setProperties(java.util.Map<String, String> properties) {
        // Merges into the existing map rather than replacing it. Null or empty input is ignored,
        // and keys already present are overwritten.
        if (properties != null && properties.size() > 0) {
            this.properties.putAll(properties);
        }
    }

    @Override
    public String getProperty(String key) {
        return this.properties.get(key);
    }

    public List<String> getPropertyNames() {
        Set<String> propertiesName = this.properties.keySet();
        // Returns a new list, so changing it does not touch the properties map. Its order follows
        // HashMap key iteration and is not fixed.
        List<String> propertyList = new ArrayList<String>();
        propertyList.addAll(propertiesName);
        return propertyList;
    }

    public void setMapProviderSettings(List<MapProviderSetting> providerSettings) {
        // Replaces the previous settings, but providers already built from them remain in
        // providers.
        this.providerSettings.clear();
        this.providerSettings.addAll(providerSettings);
    }

    public List<MapProvider> getProviders() {
        // The live list is returned when it is non-empty, whereas the construction path below
        // returns a copy.
        if (this.providers != null && this.providers.size() > 0) {
            return this.providers;
        }
        for (MapProviderSetting setting : providerSettings) {
            try {
                Object object = null;
                // The setting's runtime class name is the key compared with each descriptor's
                // paramType.
                String implementation = findProviderImplementation(setting.getClass().getName());
                if (null != implementation) {
                    Class<?> clz = Class.forName(implementation);
                    // getDeclaredConstructor matches parameter types exactly, so the
                    // implementation needs a constructor taking precisely the setting's class.
                    // Otherwise NoSuchMethodException is thrown and logged below.
                    Constructor<?> constructor = clz.getDeclaredConstructor(setting.getClass());
                    if (null != constructor) {
                        object = constructor.newInstance(setting);
                    }
                    // An object that is not a MapProvider is dropped without logging.
                    if (object instanceof MapProvider) {
                        this.providers.add((MapProvider) object);
                    }
                } else {
                    // Providers already built from earlier settings are kept when the loop stops
                    // here.
                    logger.warn(resourceManager.getMessage("MapContext.getProviders.argumentType.notFound",
                            setting.getClass().getName()));
                    // 找不到实现类时不再加载后续的设置
                    break;
                }
            } catch (InstantiationException ex) {
                // Each construction failure is logged with its cause, and the loop moves on to the
                // next setting.
                logger.warn(resourceManager.getMessage(mapProviderFailedKey, ex.getMessage()), ex.getCause());
            } catch (IllegalAccessException ex) {
                logger.warn(
                        resourceManager.getMessage("MapContext.getProviders.construct.mapProvider.failed", ex.getMessage()),
                        ex.getCause());
            } catch (ClassNotFoundException ex) {
                logger.warn(resourceManager.getMessage("MapContext.getProviders.mapProvider.notExist", ex.getMessage()),
                        ex.getCause());
            } catch (IllegalArgumentException ex) {
                logger.warn(resourceManager.getMessage("MapContext.getProviders.mapProvider.argument.illegal", ex.getMessage()),
                    ex.getCause());
            } catch (SecurityException ex) {
                logger.warn(resourceManager.getMessage(mapProviderFailedKey, ex.getMessage()), ex.getCause());
            } catch (InvocationTargetException ex) {
                logger.warn(resourceManager.getMessage(mapProviderFailedKey, ex.getMessage()), ex.getCause());
            } catch (NoSuchMethodException ex) {
                logger.warn(resourceManager.getMessage(mapProviderFailedKey, ex.getMessage()), ex.getCause());
            }
        }
        // A copy is returned, so callers cannot change the cached list through it.
        List<MapProvider> result = new ArrayList<MapProvider>();
        if (providers != null) {
            result.addAll(providers);
        }
        return result;
    }

    private String findProviderImplementation(String paramType) {
        // Discovery runs again for every setting. The first descriptor whose paramType equals the
        // class name wins, and null means none matched.
        ServiceDiscovery serviceDiscovery = new ServiceDiscovery();
        List<ProviderInfo> providers = serviceDiscovery.discover(new ProviderInfoResolver(),
                "META-INF/extensions/providers");
        String implementation = null;
        for (ProviderInfo provider : providers) {
            if (paramType.equals(provider.getParamType())) {
                implementation = provider.getImplementation();
                break;
            }
        }
        return implementation;
    }

    public void setProviders(List<MapProvider> providers) {
        // Appends to any providers already held. A non-empty list also stops getProviders() from
        // building from the settings.
        this.providers.addAll(providers);
    }

    @Override
    public <T> T getConfig(Class<T> clz) {
        if (null == clz) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.clz.null"));
        }
        if (this.config != null) {
            // Class.cast throws ClassCastException if the config is not of the requested type. If
            // no config is set, the result is null.
            return clz.cast(this.config);
        } else {
            return null;
        }
    }

    @Override
    public <T> T getProvider(Class<T> clz, List<ProviderSelector> providerSelectors) {
        if (null == clz) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.clz.null"));
        }
        List<T> applicableList = new ArrayList<T>();
        T provider = null;
        // Only providers castable to clz are candidates.
        List<T> allProviders = getProviders(clz);
        for (T prvider : allProviders) {
            // A provider is applicable only if every selector accepts it, and the first rejecting
            // selector ends the check. A null selector list accepts every candidate, and so does
            // an empty one.
            if (providerSelectors != null) {
                boolean unApplicable = false;
                for (ProviderSelector selector : providerSelectors) {
                    if (!selector.select(prvider)) {
                        unApplicable = true;
                        break;
                    }
                }
                if (!unApplicable) {
                    applicableList.add(prvider);
                }
            } else {
                applicableList.add(prvider);
            }
        }
        if (applicableList.size() > 0) {
            // The index is Tool.getRandom() cast to int, modulo the number of candidates: a value
            // of 7 with 3 candidates picks index 1. With no candidates the result is null.
            provider = applicableList.get((int) Tool.getRandom() % applicableList.size());
        }
        return provider;
    }

    @Override
    public <T> List<T> getProviders(Class<T> clz) {
        if (null == clz) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.clz.null"));
        }
        List<T> providerList = new ArrayList<T>();
        if (providers != null) {
            for (Object obj : providers) {
                try {
                    // For an object of another type, clz.cast throws. That object is logged at
                    // info level and skipped, so the result can be shorter than providers.
                    providerList.add(clz.cast(obj));
                } catch (Exception ex) {
                    logger.info(Tool.getExceptionMsg("", ex), ex.getCause());
                }
            }
        }
        return providerList;
    }
}
