/*
 * Runtime method annotation describing one named output, repeatable through OutputDefs.
 */
package com.torrerio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义process 的 输出定义，包括 名称，中文名称，描述和输出来源等
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(OutputDefs.class)
public @interface OutputDef {

    /**
     * 输出名称
     * @return
     */
    String name();

    /**
     * 输出中文名
     * @return
     */
    String caption() default "";

    /**
     * 输出的描述信息
     * @return
     */
    String description() default "";

    /**
     * Where the output value is taken from; by default the method's return value.
     */
    OutputSourceType outputSourceType() default OutputSourceType.RETURN;

    /**
     * Defaults to -1; read together with outputSourceType.
     */
    int outputSource() default -1;
}
