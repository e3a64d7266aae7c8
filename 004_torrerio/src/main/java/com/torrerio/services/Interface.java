package com.torrerio.services;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 组件为接口（Interface）组合时的注解定义。
 * 
 * <pre>
 * &#064;Interface(
 *     componentTypes={SomeComponentType.class}
 * )
 * public class SomeInterface implements ... {
 *     ...
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Interface {
	/**
	 * 此 Interface 由哪些组件实现。
	 */
	Class[] componentTypes();

	/**
	 * 此 Interface 是否可选。
	 */
	boolean optional() default false;

	/**
	 * 此 Interface 是否多例。
	 */
	boolean multiple() default true;
}
