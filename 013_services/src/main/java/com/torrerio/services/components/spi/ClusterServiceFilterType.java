package com.torrerio.services.components.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a cluster service filter with the component type and interface type of the services it
 * filters; filterOnlyDeclared keeps it to those services (true, as for a filter with no mark).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClusterServiceFilterType {

    /**
     * Empty when the filter names no component type; interfaceType follows the same rule.
     */
    String componentType() default "";

    String interfaceType() default "";

    boolean filterOnlyDeclared() default true;
}
