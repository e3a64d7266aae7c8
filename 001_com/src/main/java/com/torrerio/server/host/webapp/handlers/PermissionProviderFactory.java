/*
 * Builds a permission provider for a method from its RequiredPermission annotation. It compiles
 * each pattern string as a placeholder format and adds one ParameterFactory per parameter that
 * carries a PermissionParameter annotation, with a value converter chosen by that parameter's
 * declared type. A method without the annotation yields null.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.security.PermissionParameter;
import com.torrerio.services.security.RequiredPermission;
import com.torrerio.services.util.ParameterizedFormat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

class PermissionProviderFactory {

    /**
     * One shared converter set, holding separate converters for arrays, iterables and other
     * objects.
     */
    private static final ToString converters = new ToString();

    @SuppressWarnings("rawtypes")
    InvokeMethodRequirementPermissionProvider createProvider(Method method) {
        RequiredPermission annotation = method.getAnnotation(RequiredPermission.class);
        if (annotation == null) {
            return null;
        }
        String key = annotation.key();
        // One format per pattern string, in annotation order; an empty pattern array gives an
        // empty format array.
        ParameterizedFormat[] patterns = new ParameterizedFormat[annotation.pattern().length];
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = ParameterizedFormat.simplePlaceHolderFormat(annotation.pattern()[i]);
        }

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Class<?>[] parameterTypes = method.getParameterTypes();
        List<ParameterFactory> parameterFactories = new LinkedList<>();
        // Factories keep parameter order and record the index i, which createParameter later uses
        // to read args[i]. For example, m(String a, @PermissionParameter List<String> b) yields
        // one factory with index 1 and the iterable converter. Only the first PermissionParameter
        // on a parameter is used, because of the break.
        for (int i = 0; i < parameterAnnotations.length; i++) {
            Annotation[] aAnnotations = parameterAnnotations[i];

            for (Annotation annotation2 : aAnnotations) {
                if (annotation2 instanceof PermissionParameter) {
                    PermissionParameter parameter = (PermissionParameter) annotation2;
                    Class<?> paramType = parameterTypes[i];
                    ToStringAble valueConverter;
                    // The converter depends on the declared parameter type, not on the runtime
                    // value: arrays first, then Iterable subtypes, then everything else.
                    if (paramType.isArray()) {
                        valueConverter = converters.arrayToString;
                    } else if (Iterable.class.isAssignableFrom(paramType)) {
                        valueConverter = converters.iterableToString;
                    } else {
                        valueConverter = converters.objectToString;
                    }
                    parameterFactories.add(new ParameterFactory(parameter, i, valueConverter));
                    break;
                }
            }

        }
        return new InvokeMethodRequirementPermissionProviderImpl(
                key,
                patterns,
                parameterFactories.toArray(new ParameterFactory[parameterFactories.size()]));
    }

}
