/*
 * Tags a field or method with a property name; runtime retention lets reflection read
 * propertyName, as on MapProviderSetting's output getters.
 */
package com.torrerio.services.components.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    String propertyName();
}
