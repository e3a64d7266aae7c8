/*
 * Marks a method parameter as supplying a permission value under the given name, kept at runtime
 * so reflection can read it.
 */
package com.torrerio.services.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PermissionParameter {

  // 参数名称
  String name();

  boolean acceptNullValue() default false;

  String nullValue() default "";
}
