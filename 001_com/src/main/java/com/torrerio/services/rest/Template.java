package com.torrerio.services.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定资源的 HTML 表述所用的 FreeMarker 模板文件名，由 TemplateEncoder 读取。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Template {
    /** 模板文件名，如 "jaxrsResource.ftl" */
    String name();
}
