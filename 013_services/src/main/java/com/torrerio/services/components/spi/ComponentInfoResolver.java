package com.torrerio.services.components.spi;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Builds a ComponentInfo from a component description: the key=value text ProviderInfoResolver
 * reads, with the same keys. Null when the text names neither type nor alias.
 */
public class ComponentInfoResolver implements Resolver<ComponentInfo> {

    @Override
    public ComponentInfo resolve(InputStream input) {
        ProviderInfo providerInfo = new ProviderInfoResolver().resolve(input);
        // ProviderInfoResolver answers null when the text names neither type nor alias, and that
        // null is passed on.
        if (providerInfo == null) {
            return null;
        }
        ComponentInfo componentInfo = new ComponentInfo();
        try {
            // Copies the same-named properties onto the ComponentInfo; reflection failures are
            // rethrown unchecked.
            BeanUtils.copyProperties(componentInfo, providerInfo);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        return componentInfo;
    }
}
