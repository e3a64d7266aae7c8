/*
 * Base for a named setting on a class whose String value can be read and replaced reflectively.
 * Subclasses supply the actual read and write, while this class decides which value gets written.
 * newInstance picks the field-based or the method-based subclass from the member it is given.
 */
package com.torrerio.server.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReplaceableSetting {
	private String propertyName;
	protected Class<?> clz;

	protected ReplaceableSetting(Class<?> clz, String propertyName) {
		this.clz = clz;
		this.propertyName = propertyName;
	}

	public ReplaceableSetting() {

	}

	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * 为对象的字段设置值，如果该字段的值中包含"/{contextPath}"，则要进行将其替换为上下文相对路径的操作
	 * 
	 * @param instance
	 *            为哪一个实例设置
	 * @param value
	 *            要设置的值。注意可能会设为null
	 * @throws 错误时
	 *             不作处理，直接忽略掉
	 */
	public void setValue(Object instance, String value) {
		String oldValue = this.getValue(instance);
		// A current non-empty value wins over the given one. With an old value of "" and a given
		// value of "/{contextPath}/services", the result is "/iserver/services", unless the
		// iserver.contextpath system property names another path. If both values are null, the
		// context path itself is written.
		String actualValue = oldValue == null || "".equals(oldValue) ? value : oldValue;

		String contextPath = "/iserver";
		if (System.getProperty("iserver.contextpath") != null) {
			contextPath = System.getProperty("iserver.contextpath");
		}

		if (actualValue != null) {
			if (actualValue.indexOf("/{contextPath}") > -1) {
				// replace() substitutes every occurrence of the placeholder, not just the first.
				actualValue = actualValue.replace("/{contextPath}", contextPath);
			}
		} else {
			actualValue = contextPath;
		}
		try {
			doSetValue(instance, actualValue);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException exception) {
		}
	}

	protected abstract void doSetValue(Object instance, String actualValue)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

	/**
	 * @param instance
	 * @return 若发生异常则返回null
	 */
	public String getValue(Object instance) {
		try {
			return doGetValue(instance);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (InvocationTargetException exception) {
			return null;
		}
	}

	protected abstract String doGetValue(Object instance) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException;

	public abstract ReplaceableSetting copy();

	public static ReplaceableSetting newInstance(Class<?> clz, Field field, String propertyName) {
		return new FieldReplaceableSetting(clz, field, propertyName);
	}

	public static ReplaceableSetting newInstance(Class<?> clz, Method method, String propertyName) {
		return new MethodReplaceableSetting(clz, method, propertyName);
	}
}
