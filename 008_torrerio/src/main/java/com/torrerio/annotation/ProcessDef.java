package com.torrerio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于定义Process相关的信息 名称，中文名，描述等
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface ProcessDef {

    /**
     * process名称
     * @return
     */
    String name();

    /**
     * process 显示名称
     * @return
     */
    String caption() default "";

    /**
     * process 描述
     * @return
     */
    String description() default "";
}
