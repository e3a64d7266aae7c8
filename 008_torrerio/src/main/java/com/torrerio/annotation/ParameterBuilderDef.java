package com.torrerio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数的构造器的定义注解类
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER,ElementType.FIELD})
public @interface ParameterBuilderDef {

    /**
     * 指定参数的构造器，配置的参数构造器必须是<code>IParameterBuilder</code>接口的具体实现
     * @return
     */
    Class<? extends IParameterBuilder> value();
}
