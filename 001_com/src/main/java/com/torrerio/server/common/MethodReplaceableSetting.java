/*
 * A replaceable setting backed by a public String getter and the matching one-argument String
 * setter, found by name on the target class. Reads go through the getter and writes through the
 * setter. The constructor rejects a getter that has no such setter.
 */
package com.torrerio.server.common;

import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 基于方法/函数的可替换项
 */
public class MethodReplaceableSetting extends ReplaceableSetting {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");

	private Method setter;
	private Method getter;

	private MethodReplaceableSetting() {

	}

	public MethodReplaceableSetting(Class<?> clz, Method method, String propertyName) {
		super(clz, propertyName);
		this.getter = method;
		// Fails at construction with a localized IllegalArgumentException, so later writes never
		// meet a null setter.
		setter = findSetter(method);
		if (setter == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					Resource.MethodReplaceableSetting_InvalidGetterMethod.name(), method.getName()));
		}
	}

	private Method findSetter(Method method) {
		String setterName;
		String methodName = method.getName();
		if (methodName == null) {
			return null;
		}
		// The name must start with "get" and have at least one more character, so "getUrl" maps to
		// "setUrl(String)", while "get" alone or "isUrl" give null.
		if (methodName.length() < 4 || !methodName.startsWith("get")) {
			return null;
		}
		setterName = "set" + methodName.substring(3);
		try {
			// getMethod only finds public methods, inherited ones included; any lookup failure is
			// reported as null.
			return clz.getMethod(setterName, String.class);
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	@Override
	protected void doSetValue(Object instance, String value) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		setter.invoke(instance, value);
	}

	@Override
	public MethodReplaceableSetting copy() {
		MethodReplaceableSetting copy = new MethodReplaceableSetting();
		copy.clz = clz;
		copy.setter = setter;
		copy.getter = getter;
		return copy;
	}

	@Override
	protected String doGetValue(Object target) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		return (String) this.getter.invoke(target);
	}

}
