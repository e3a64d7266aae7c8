package com.torrerio.services.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扩展的UserStorage标示
 * */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ExtendedUserStorageIdentification {
    /**
     * 扩展UserStorage的全名称（命名空间+类名）
     * */
    String value();
}
