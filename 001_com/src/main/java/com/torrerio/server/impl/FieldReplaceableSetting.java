/*
 * Reads and writes one String field of a configuration object by reflection, for the substitution
 * done in ReplaceableSetting.setValue; copy makes a new instance over the same Field and property
 * name.
 */
package com.torrerio.server.impl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * 实现成员变量的具体的替换配置化描述类,该类只针对String型成员变量且为public型的成员变量
 * 
 */
public class FieldReplaceableSetting extends ReplaceableSetting {

	private Field field;

	/**
	 * 构造函数
	 * 
	 * @param clz
	 *            实例化的配置类
	 * @param field
	 *            String型成员变量
	 * @param propertyName
	 *            公开的配置名称
	 */
	public FieldReplaceableSetting(Class<?> clz, Field field,
			String propertyName) {
		super(clz, propertyName);
		this.field = field;
	}

	@Override
	protected void doSetValue(Object config, String value)
			throws IllegalArgumentException, IllegalAccessException {
		// Reflection errors propagate to setValue, which swallows them and leaves the field
		// unchanged.
		this.field.set(config, value);
	}

	@Override
	public FieldReplaceableSetting copy() {
		return new FieldReplaceableSetting(clz, field, getPropertyName());
	}

	@Override
	protected String doGetValue(Object config) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		return (String) field.get(config);
	}

}
