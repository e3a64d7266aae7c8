/*
 * Runtime-retained container that lets several InputDef annotations be stacked on the same method
 * parameter.
 */
package com.torrerio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义process的输入参数定义列表
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface InputDefs {

    InputDef[] value();
}
