package com.torrerio.services.restjsr;

import com.torrerio.services.components.commontypes.RenderingRule;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.ext.ParamConverter;
import javax.ws.rs.ext.ParamConverterProvider;
import javax.ws.rs.ext.Provider;

/**
 * Hands Jersey the RenderingRuleParamConverter for parameters of type RenderingRule (the image
 * service's renderingRule query parameter, JSON text).
 */
@Provider
public class RenderingRuleParamConverterProvider implements ParamConverterProvider {

    @SuppressWarnings("unchecked")
    @Override
    public <T> ParamConverter<T> getConverter(Class<T> rawType, Type genericType, Annotation[] annotations) {
        // Only the exact RenderingRule class matches. Every other type, subclasses included, gets
        // null, which tells Jersey this provider has no converter for it.
        if (RenderingRule.class.equals(rawType)) {
            return (ParamConverter<T>) new RenderingRuleParamConverter();
        }
        return null;
    }
}
