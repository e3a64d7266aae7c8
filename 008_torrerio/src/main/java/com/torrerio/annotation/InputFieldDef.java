package com.torrerio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义process中输入字段
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InputFieldDef {

    /**
     * 输入字段名称
     * @return
     */
    String name();


    /**
     * getter 指定对应的get函数名称
     * @return
     */
    String getter() default "";


    /**
     * setter 指定对应的set函数名称
     * @return
     */
    String setter() default "";
}
