package com.torrerio.services.components;

import com.torrerio.services.components.spi.ProviderSelector;

import java.util.List;

/**
 * What a component is given by the service container: its config, its providers and properties.
 */
public interface ComponentContext {

    <T> T getConfig(Class<T> clz);

    <T> List<T> getProviders(Class<T> clz);

    /**
     * The first provider of the given type accepted by all the selectors.
     */
    <T> T getProvider(Class<T> clz, List<ProviderSelector> providerSelectors);

    /**
     * Properties come back as raw strings; parsing them into other types is left to the caller.
     */
    String getProperty(String name);
}
