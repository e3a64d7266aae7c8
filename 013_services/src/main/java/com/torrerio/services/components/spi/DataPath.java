package com.torrerio.services.components.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field or accessor of a provider setting that holds the path of its published data, so
 * the path can be read and replaced when the data is moved.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DataPath {

    // Orders a setting's marked getters and setters. The getter and setter at the same sorted
    // position form one pair.
    int index() default 0;
}
