/*
 * Creates a provider by loading the class named in its setting and calling the no-arg constructor.
 * A provider that is ProviderContextAware receives a DefaultProviderContext holding the setting,
 * the given constructor arguments as a list and an empty options map. Any failure surfaces as
 * IllegalStateException.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.torrerio.server.api.ProviderFactory;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;

import java.util.Collections;
import java.util.Map;

public class ProviderFactoryImpl implements ProviderFactory {
    @Override
    public Object create(ProviderSetting providerSetting, Object[] constructorArgs) {
        try {
            return newProvider(providerSetting, constructorArgs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One immutable empty map shared by every provider context this factory creates.
     */
    private static final Map<String, String> emptyOptions = Collections.emptyMap();

    private Object newProvider(ProviderSetting providerSetting, Object[] constructorArgs)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Object provider = Class.forName(providerSetting.type).newInstance();
        if (provider instanceof ProviderContextAware) {
            ((ProviderContextAware)provider)
                    .setProviderContext(new DefaultProviderContext(providerSetting, Lists.newArrayList(constructorArgs), emptyOptions));
        }
        return provider;
    }
}
