/*
 * A runtime-visible class marker; TileSource keeps scanned classes that carry it and matches
 * infoType against the info's class.
 */
package com.torrerio.services.tilesource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TileSourceProvider声明标注
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TileSourceProviderAnnotation {
    Class<?> infoType();

    String name();

    boolean isLocal();
}
