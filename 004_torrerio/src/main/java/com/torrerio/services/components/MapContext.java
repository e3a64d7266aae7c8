/*
 * Gathers what a map operation needs: a MapConfig, a merged map of string properties and a list of
 * MapProvider objects. Providers are either handed in through setProviders or built lazily by
 * getProviders from the stored MapProviderSetting list. For each setting, an implementation class
 * is looked up in the META-INF/extensions/providers descriptors and its one-argument constructor
 * is invoked by reflection. Once the list is non-empty it is reused. The typed getProviders and
 * getProvider read only that list, so one of the two filling paths must run before them.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.ProviderInfo;
import com.torrerio.services.components.spi.ProviderInfoResolver;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;

/**
 * 服务上下文中的地图部分。服务进行地图操作时所需要的上下文信息，包括特定服务使用的参数（配置），与实现无关的动态属性（可扩展），
 * 地图组件数据访问模块（MapProvider）。
 * <p>
 * 服务用上下文类MapContext实现ComponentContext接口以获取地图组件数据访问模块MapProvider。
 * </p>
 */
@Deprecated
public class MapContext implements ComponentContext {
    /** 特定服务使用的参数上下文 */
    private MapConfig config = null;
    /** 此次请求涉及的环境属性 */
    private java.util.Map<String, String> properties = new HashMap<String, String>();
    /** 底层数据访问的提供者 */
    private List<MapProvider> providers = new ArrayList<MapProvider>();
    /**
     * Settings from which getProviders builds providers; each setting's runtime class selects the
     * implementation class.
     */
    private List<MapProviderSetting> providerSettings = new ArrayList<MapProviderSetting>();

    /**
     * Static and shared by all instances; it resolves the localized log and exception messages by
     * key.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.components");
    private static LocLogger logger = LogUtil.getLocLogger(MapContext.class,
            resourceManager);

    /**
     * One message key shared by the instantiation, security, invocation and missing-constructor
     * failures.
     */
    private static final String initializeFailedKey = "MapContext.getProviders.initialize.mapProvider.failed";
    /**
     * 设置特定服务使用的参数上下文。
     * 
     * @param config
     *            服务参数上下文。
     */
    public void setConfig(MapConfig config) {
        this.config = config;
    }

    /**
     * 获取特定服务使用的参数上下文。
     * 
     * @return 返回服务参数上下文。
     */
    public MapConfig getConfig() {
        return this.config;
    }

    /**
     * 设置此次请求涉及的环境属性。
     * 
     * @param properties
     *            环境属性。
     */
    public void setProperties(java.util.Map<String, String> properties) {
        // A null or empty map is ignored; otherwise entries are merged, same-named keys are
        // overwritten and earlier entries are never removed.
        if (null != properties && properties.size() > 0) {
            this.properties.putAll(properties);
        }
    }

    /**
     * 获取环境属性，一个环境属性由属性名和属性值组成。
     * 
     * @param property
     *            属性名。
     * @return 返回环境属性的值。
     */
    @Override
    public String getProperty(String property) {
        return this.properties.get(property);
    }

    /**
     * 获取环境属性名列表。
     * 
     * @return 返回环境属性名列表。
     */
    public List<String> getPropertyNames() {
        Set<String> propertyNames = this.properties.keySet();
        List<String> property = new ArrayList<String>();
        property.addAll(propertyNames);
        return property;
    }

    public void setMapProviderSettings(List<MapProviderSetting> providerSettings) {
        // Replaces rather than appends, but providers already built are not rebuilt; a null list
        // throws NullPointerException after the old settings have already been cleared.
        this.providerSettings.clear();
        this.providerSettings.addAll(providerSettings);
    }

    /**
     * 获取地图组件数据访问模块提供者。
     * 
     * @return 返回地图组件数据访问模块提供者。
     */
    public List<MapProvider> getProviders() {
        // Once providers holds anything, discovery is skipped and the internal list itself is
        // returned, not a copy; this also applies when setProviders filled it.
        if (null != providers && providers.size() > 0) {
            return providers;
        }

        for (MapProviderSetting providerSetting : providerSettings) {
            Object mapProvider = null;
            try {
                // Lookup uses the exact runtime class name of the setting, so a subclass of a
                // listed setting type finds no entry.
                String resolvedClassName = findProviderClassName(providerSetting.getClass().getName());
                if (resolvedClassName != null) {
                    Class<?> providerClass = Class.forName(resolvedClassName);
                    // 只获取以providerSetting为参数的构造函数
                    Constructor<?> providerConstructor = providerClass.getDeclaredConstructor(providerSetting.getClass());
                    // getDeclaredConstructor needs a parameter type exactly equal to the setting's
                    // runtime class; a mismatch ends in NoSuchMethodException, handled below.
                    if (null != providerConstructor) {
                        mapProvider = providerConstructor.newInstance(providerSetting);
                    }

                    // An instance that is not a MapProvider is dropped without a log entry.
                    if (mapProvider instanceof MapProvider) {
                        providers.add((MapProvider) mapProvider);
                    }
                }
                else {
                    logger.warn(resourceManager.getMessage("MapContext.getProviders.argumentType.notFound", providerSetting.getClass().getName()));
                    // 找不到对应的实现类时停止初始化其余的提供者
                    break;
                }
            }
            catch (InstantiationException e) {
                // Each failure is logged with the exception's cause and the loop moves on to the
                // next setting, so one bad setting leaves the others usable.
                logger.warn(resourceManager.getMessage(initializeFailedKey, e.getMessage()), e.getCause());
            }
            catch (IllegalAccessException e) {
                logger.warn(resourceManager.getMessage("MapContext.getProviders.construct.mapProvider.failed", e.getMessage()),
                        e.getCause());
            }
            catch (ClassNotFoundException e) {
                logger.warn(resourceManager.getMessage("MapContext.getProviders.mapProvider.notExist", e.getMessage()), e.getCause());
            }
            catch (IllegalArgumentException e) {
                logger.warn(resourceManager.getMessage("MapContext.getProviders.mapProvider.argument.illegal", e.getMessage()), e.getCause());
            }
            catch (SecurityException e) {
                logger.warn(resourceManager.getMessage(initializeFailedKey, e.getMessage()), e.getCause());
            }
            catch (InvocationTargetException e) {
                logger.warn(resourceManager.getMessage(initializeFailedKey, e.getMessage()), e.getCause());
            }
            catch (NoSuchMethodException e) {
                logger.warn(resourceManager.getMessage(initializeFailedKey, e.getMessage()), e.getCause());
            }
        }
        // This path returns a copy, so callers that change it do not touch the cached list.
        List<MapProvider> result = new ArrayList<MapProvider>();
        if (null != providers) {
            result.addAll(providers);
        }
        return result;
    }

    private String findProviderClassName(String providerSettingClassName) {
        // Discovery runs again on every call, which means once per setting in getProviders.
        List<ProviderInfo> providers = new ServiceDiscovery().discover(
                new ProviderInfoResolver(), "META-INF/extensions/providers");
        String result = null;
        for (ProviderInfo providerInfo : providers) {
            // The first descriptor whose parameter type equals the name wins; with no match the
            // result stays null.
            if (providerSettingClassName.equals(providerInfo.getParamType())) {
                result = providerInfo.getImplementation();
                break;
            }
        }
        return result;
    }

    /**
     * 设置地图组件数据访问模块提供者。
     * 
     * @param providers
     *            地图组件数据访问模块提供者。
     */
    public void setProviders(List<MapProvider> providers) {
        // Appends to any existing providers; a non-empty list also makes getProviders() skip
        // building from settings.
        this.providers.addAll(providers);
    }

    @Override
    public <T> T getConfig(Class<T> clz) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.clz.null"));
        }
        if (config != null) {
            // Class.cast throws ClassCastException when the config is not of the requested type.
            return clz.cast(config);
        }
        return null;
    }

    @Override
    public <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.clz.null"));
        }

        List<Object> validProviders = new ArrayList<Object>();
        Object provider;
        // Candidates come from the typed list only, so providers that fail the cast never reach
        // the selectors.
        for (Object aProvider : getProviders(clz)) {
            if (null != selectors) {
                boolean isSelectToBreak = false;
                // A provider is kept only if every selector accepts it, and the first rejection
                // stops the check; a null or empty selector list keeps every candidate.
                for (ProviderSelector selector : selectors) {
                    if (!selector.select(aProvider)) {
                        isSelectToBreak = true;
                        break;
                    }
                }
                if (!isSelectToBreak) {
                    validProviders.add(aProvider);
                }
            }
            else {
                validProviders.add(aProvider);
            }
        }
        if (validProviders.size() > 0) {
            // The index is Tool.getRandom() modulo the candidate count; for example, a value of 7
            // with 3 candidates picks index 1.
            provider = validProviders.get(Tool.getRandom() % validProviders.size());
        }
        else {
            provider = null;
        }

        return clz.cast(provider);
    }

    @Override
    public <T> List<T> getProviders(Class<T> clz) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.clz.null"));
        }
        List<T> result = new ArrayList<T>();
        if (null != providers) {
            // A ClassCastException is caught and logged at info level and the entry is skipped, so
            // the result may hold fewer elements than providers.
            for (Object aProvider : providers) {
                try {
                    result.add(clz.cast(aProvider));
                }
                catch (Exception e) {
                    logger.info(Tool.getExceptionMsg("", e), e.getCause());
                }
            }
        }
        return result;
    }

}
