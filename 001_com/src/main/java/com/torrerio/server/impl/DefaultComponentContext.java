/*
 * Holds one component's setting, its providers and its string properties, and answers the
 * component's lookups. Providers are copied into an internal list. getProvider hands the current
 * list to a DefaultProvidersSelector on each call, so setProviders takes effect at the next
 * selection. Errors use a shared resource bundle, and failed casts are logged through a localized
 * logger.
 */
package com.torrerio.server.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class DefaultComponentContext implements ComponentContext {

    private DefaultProvidersSelector providersSelector;
    /**
     * Own copy of the provider list; the constructor and setProviders copy into it rather than
     * keeping the caller's list.
     */
    private List<Object> providers = new ArrayList<>();
    private ComponentSetting componentSetting;
    private Map<String, String> properties = new HashMap<>();
    /**
     * Supplies the text of the IllegalArgument messages thrown for a null class argument.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    /**
     * Uses the JVM default locale at class load for localized log messages.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(DefaultComponentContext.class);

    /**
     * A null provider list leaves the internal list empty, and a null property map leaves the
     * properties empty.
     */
    public DefaultComponentContext(ComponentSetting componentSetting, List<Object> providers, Map<String, String> properties) {
        this.providersSelector = new DefaultProvidersSelector();
        this.componentSetting = componentSetting;
        if (providers != null) {
            this.providers.addAll(providers);
            this.providersSelector.setProviders(providers);
        }
        replaceProperties(properties);
    }

    /**
     * A null map keeps the current properties; otherwise they are replaced as a whole.
     */
    void replaceProperties(Map<String, String> properties) {
        if (properties == null) {
            return;
        }
        this.properties.clear();
        this.properties.putAll(properties);
    }


    public void setClusterSetting(ClusterSetting setting) {

    }

    public void setComponentSetting(ComponentSetting componentSetting) {
        this.componentSetting = componentSetting;
    }

    /**
     * A null list keeps the current providers.
     */
    public void setProviders(List<Object> providers) {
        if (providers != null) {
            this.providers.clear();
            this.providers.addAll(providers);
        }
    }

    @Override
    public <T> T getConfig(Class<T> clz) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), "clz"));
        }
        // Returns null when no config is set; clz.cast throws ClassCastException if the config is
        // not of that type.
        if (this.componentSetting == null || this.componentSetting.config == null) {
            return null;
        }
        return clz.cast(this.componentSetting.config);
    }

    @Override
    public <T> List<T> getProviders(Class<T> clz) {

        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), "clz"));
        }

        // Providers of other types fail the cast and are logged and skipped. Example: providers
        // ["a", 1] with String.class gives ["a"].
        List<T> results = new ArrayList<>();
        if (providers != null) {
            for (Object provider : providers) {
                try {
                    results.add(clz.cast(provider));
                } catch (Exception e) {
                    logger.info(e.getMessage(), e.getCause());
                }
            }
        }
        return results;
    }

    @Override
    public synchronized <T> T getProvider(Class<T> clz, List<ProviderSelector> providerSelectors) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), "clz"));
        }
        providersSelector.setProviders(providers);
        try {
            return providersSelector.select(providerSelectors, clz, this);
        } catch (Exception e) {
            // Retries once with the providers handed over again; an exception from the retry
            // reaches the caller.
            providersSelector.setProviders(providers);
            return providersSelector.select(providerSelectors, clz, this);
        }
    }

    @Override
    public String getProperty(String name) {
        if (name == null) {
            return null;
        }
        return properties.get(name);
    }
}
