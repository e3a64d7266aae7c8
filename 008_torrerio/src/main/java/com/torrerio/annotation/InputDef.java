package com.torrerio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义process的输入参数定义，包括 名称，中文名称，描述，是否必填，数据类型等
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Repeatable(InputDefs.class)
public @interface InputDef {

    /**
     * 输入参数名称
     * @return
     */
    String name();

    /**
     * 输入参数显示名称
     * @return
     */
    String caption() default "";

    /**
     * 输入参数描述
     * @return
     */
    String description() default "";

    /**
     * 输入参数是否必填
     * @return
     */
    boolean isRequired() default true;

    /**
     * 输入参数的数据类型
     * @return
     */
    Class<?> dataType() default Object.class;
}
