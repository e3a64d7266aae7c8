/*
 * Runtime-retained method annotation with one required string value, readable through reflection
 * on the annotated method.
 */
package com.torrerio.services.rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义系统环境变量
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface CustomVariables {

    abstract String value();
}
