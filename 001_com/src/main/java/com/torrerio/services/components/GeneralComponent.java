package com.torrerio.services.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a general component: the capability it offers, the class of its provider, and the business
 * component and interface classes (by name) it serves.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GeneralComponent {

    /**
     * Has no default, so every use of the annotation must give it.
     */
    String capability();

    String providerClz() default "";

    /**
     * Class names are held as strings, so the annotation needs no compile-time reference to those
     * classes.
     */
    String[] bizComponentClasses() default {};

    String[] interfaceClasses() default {};
}
