package com.torrerio.services.components.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the provider interface a provider class is exported as; kept at runtime so it can be read
 * by reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExportingInterface {
	/**
	 * The provider interface the class is exported as.
	 */
	Class<?> value();
}
