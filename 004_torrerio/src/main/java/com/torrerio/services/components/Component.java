package com.torrerio.services.components;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a component class for the service container: the provider types it is assembled from,
 * whether those are optional, its type name, and how the names and digests of the data its
 * providers publish are read. A mapping left at its interface default cannot be created, so the
 * container keeps its own empty mapping.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {

    /**
     * Checked against the providers a component is built from, in the way optional selects.
     */
    Class<?>[] providerTypes() default {};

    /**
     * True: each provider given must be of one of the provider types. False: each provider type
     * must be given at least once.
     */
    boolean optional() default true;

    String type() default "";

    Class<? extends NameMapping> nameMapping() default NameMapping.class;

    Class<? extends DigestMapping> digestMapping() default DigestMapping.class;
}
