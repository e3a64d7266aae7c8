/*
 * Checks whether a component context satisfies the provider requirements declared in a class's
 * Component annotation. validate rejects null arguments with IllegalArgumentException and accepts
 * any class without the annotation. For annotated classes it compares the context's providers
 * against the annotation's providerTypes. A context with no providers passes only when no provider
 * types are declared. Optional components are checked by a pooled count across all types, while
 * non-optional ones need at least one match for each type. Every failure throws
 * ComponentAssembleException with a localized message, so the method returns only true.
 */
package com.torrerio.server.impl;

import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.List;

final class ComponentAssembleValidator {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

    boolean validate(final ComponentContext context, final Class componentClz) throws ComponentAssembleException {
        if (context == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), "context"));
        }
        if (componentClz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), "componentClz"));
        }

        Component component = Tool.getAnnotation(componentClz, Component.class);
        if (component == null) {
            //没有Component配置，直接认为是符合环境要求的
            return true;
        }

        return validateProviders(context, component.optional(), component.providerTypes());
    }

    /**
     * 验证 Provider
     *
     * @param optional 是否可选
     * @param providerTypes 各个provider 的实现类
     */
    private boolean validateProviders(final ComponentContext context, final boolean optional, final Class[] providerTypes) throws
            ComponentAssembleException {
        // Providers are fetched with Object.class as the type argument; the declared types are
        // matched by class below.
        final List<Object> providers = context.getProviders(Object.class);

        if (providers == null || providers.size() == 0) {
            if (providerTypes == null || providerTypes.length == 0) {
                return true;
            } else {
                throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextNoProvider.name()));
            }
        }

        if (optional) {
            return validateAllProviders(providerTypes, providers);
        } else {
            return validateEachProvider(providerTypes, providers);
        }
    }

    /**
     * 验证所有符合条件的 provider 的合法性
     */
    private boolean validateAllProviders(Class[] providerTypes, List<Object> providers) throws ComponentAssembleException {
        //单个符合条件的providers总数
        int matchedProvidersCount = 0;
        for (Class providerType : providerTypes) {
            // Example: for types {A, B} and providers [a1, b1, x], the total is 1+1=2, which is
            // less than 3, so the invalid-provider exception is thrown. A provider that is both an
            // A and a B is counted twice, and null entries count toward size but are never
            // matched.
            matchedProvidersCount += countMatchingProviders(providerType, providers);
        }

        if (matchedProvidersCount == 0) {
            throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextNoMatchedProvider.name(), (Object[]) providerTypes));
        }
        if (matchedProvidersCount < providers.size()) {
            throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextContainsInvalidProvider.name(), (Object[]) providerTypes));
        }
        return true;
    }

    /**
     * 验证各个 provider 的合法性
     */
    private boolean validateEachProvider(Class[] providerTypes, List<Object> providers) throws ComponentAssembleException {
        for (Class providerType : providerTypes) {
            // Extra providers that match no declared type are accepted here; each type only needs
            // one match.
            int matchedProvidersCount = countMatchingProviders(providerType, providers);

            if (matchedProvidersCount == 0) {
                throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextNoMatchedProvider.name(), providerType.getSimpleName()));
            }
        }
        return true;
    }

    /**
     * 统计list中源类型是provider的个数
     */
    private int countMatchingProviders(Class providerType, List<Object> providers) {
        int matchedProvidersCount = 0;
        for (Object provider : providers) {
            if (provider == null) {
                continue;
            }
            if (isAssignable(providerType, provider.getClass())) {
                matchedProvidersCount++;
            }
        }
        return matchedProvidersCount;
    }

    private boolean isAssignable(Class providerType, Class providerClz) {
        // Subclasses and implementing classes count as matches, not just the exact type.
        return providerType.isAssignableFrom(providerClz);
    }
}
