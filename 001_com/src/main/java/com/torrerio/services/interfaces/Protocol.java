package com.torrerio.services.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务接口实现类所支持的协议名称（如 "Rest"、"WMS"），服务配置中接口的协议按此找到其实现类。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface Protocol {
    String[] names();
}
