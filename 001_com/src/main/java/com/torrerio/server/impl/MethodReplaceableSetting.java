/*
 * Reads and writes one String property of a configuration object through a public getter and its
 * matching setter, found by reflection. The constructor derives the setter from the getter's name
 * and throws IllegalArgumentException for a getter without one.
 */
package com.torrerio.server.impl;

import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 实现成员变量的具体的替换配置化描述类,该类针对通过get/set方式的成员变量，实体变量名只能为String型
 * 
 */
public class MethodReplaceableSetting extends ReplaceableSetting {

	/**
	 * 资源文件，ServiceBeanBuilder.properties
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

	/**
	 * SET 函数
	 */
	private Method setterMethod;
	/**
	 * GET 函数
	 */
	private Method getterMethod;

	/**
	 * 构造函数
	 */
	private MethodReplaceableSetting() {
	}

	/**
	 * 构造函数
	 * 
	 * @param clz
	 *            实例化的配置类
	 * @param getter
	 *            GET函数实例
	 * @param propertyName
	 *            公开的配置名称
	 * @throws IllegalArgumentException
	 *             如找不到与GET函数对应的SET函数
	 */
	public MethodReplaceableSetting(Class<?> clz, Method getter, String propertyName) {
		super(clz, propertyName);

		getterMethod = getter;
		setterMethod = deriveSetter(getter);
		if (setterMethod == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					Resource.MethodReplaceableSetting_InvalidGetterMethod.name(), getter.getName()));
		}
	}

	/**
	 * 反推SET函数
	 * 
	 * @param method
	 *            GET 函数实例
	 * @return SET 函数实例
	 */
	private Method deriveSetter(Method method) {
		// The name must start with "get" and have at least one more character; example: getAddr
		// gives setAddr, while get or isAddr give null.
		String getterName = method.getName();
		if (getterName == null || getterName.length() < 4 || !getterName.startsWith("get")) {
			return null;
		}

		String setterName = "set" + getterName.substring(3);
		try {
			// getMethod searches the public methods of clz, inherited ones included, and the
			// setter must take exactly one String; when none is found the constructor throws.
			return clz.getMethod(setterName, new Class[] { String.class });
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	@Override
	protected void doSetValue(Object config, String value) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		setterMethod.invoke(config, value);
	}

	@Override
	public MethodReplaceableSetting copy() {
		// The private constructor skips setter derivation, and the copy shares the same Method
		// objects.
		MethodReplaceableSetting copied = new MethodReplaceableSetting();
		copied.clz = clz;
		copied.setterMethod = setterMethod;
		copied.getterMethod = getterMethod;
		return copied;
	}

	@Override
	protected String doGetValue(Object config) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// A getter returning a non-String value fails this cast with ClassCastException, which
		// getValue in ReplaceableSetting does not catch.
		return (String) getterMethod.invoke(config);
	}


}
