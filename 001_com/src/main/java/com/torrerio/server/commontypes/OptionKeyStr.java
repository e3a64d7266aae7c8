/*
 * Runtime-retained field annotation that carries a key's string name, so reflection can read it.
 */
package com.torrerio.server.commontypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 修饰一个option 字段的key的字符串名称
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OptionKeyStr {
	/**
	 * Required, since it has no default.
	 */
	String str();
}
