package com.torrerio.server.impl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 配置类中，实现成员变量的具体的替换配置化，主要包括成员变量描述类和该成员变量的对应get/set方法信息
 * 
 */
public abstract class ReplaceableSetting {

	protected Class<?> clz;

	private String propertyName;

	/**
	 * <pre>
	 * propertyName是对外公开的属性名称，它和field的name是没有关系的。
	 * ex:
	 * class A {
	 *   private String addr1;
	 *   @ReplaceableField("addr")
	 *   private String addr2;
	 *   
	 *  就有两个实体对象:（addr1,null）， (addr2, addr)
	 *  上面第一个属性名是不可替换的，addr2通过注解把addr配置为可替换的属性名,属性名为addr
	 * </pre>
	 * 
	 * @param clz
	 *            实例化的配置类
	 * @param propertyName
	 *            属性名称
	 */
	protected ReplaceableSetting(Class<?> clz, String propertyName) {
		this.clz = clz;
		this.propertyName = propertyName;
	}

	/**
	 * 空构造函数
	 */
	public ReplaceableSetting() {}

	/**
	 * 获取属性名称
	 * 
	 * @return 属性名称
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * 设置对应对象的属性取值
	 * 
	 * @param config
	 *            设置对象
	 * @param value
	 *            属性值
	 */
	public void setValue(Object config, String value) {
		// A non-empty current value wins, and the supplied value only fills a null or empty one.
		// If both are null, the field is set to the context path itself.
		String oldValue = getValue(config);
		// 如果原value取值为null或空, 让它用默认的value值
		if (oldValue == null || "".equals(oldValue)) {
			oldValue = value;
		}
		// Every occurrence of "/{contextPath}" is replaced, only in that slashed form. Example:
		// with no system property, "a/{contextPath}/b" becomes "a/iserver/b".
		String contextPath = System.getProperty("iserver.contextpath");
		if (contextPath == null) {
			contextPath = "/iserver";
		}
		if (oldValue != null) {
			if (oldValue.indexOf("/{contextPath}") > -1) {
				oldValue = oldValue.replace("/{contextPath}", contextPath);
			}
		} else {
			oldValue = contextPath;
		}
		try {
			// Reflection failures are caught here, and in getValue they become null, so callers
			// see no exception.
			doSetValue(config, oldValue);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

	}

	/**
	 * 实现类具体的set方法
	 * 
	 * @param config
	 *            设置对象
	 * @param value
	 *            新属性值
	 * @throws IllegalArgumentException
	 *             抛非法异常
	 * @throws IllegalAccessException
	 *             抛访问权限异常
	 * @throws InvocationTargetException
	 *             抛InvocationTargetException异常
	 */
	protected abstract void doSetValue(Object config, String value) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException;

	/**
	 * 获取对象取值
	 * 
	 * @param config
	 *            属性对象
	 * @return 属性值
	 */
	protected String getValue(Object config) {
		try {
			return doGetValue(config);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return null;
	}

	/**
	 * 从对应的实体类获取属性值
	 * 
	 * @param config
	 *            实体对象
	 * @return 属性值
	 * @throws IllegalArgumentException
	 *             抛非法异常
	 * @throws IllegalAccessException
	 *             抛访问权限异常
	 * @throws InvocationTargetException
	 *             抛InvocationTargetException异常
	 */
	protected abstract String doGetValue(Object config) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException;

	/**
	 * 获取配置的复制对象
	 * 
	 * @return 新的复制对象
	 */
	public abstract ReplaceableSetting copy();

	/**
	 * 实例化一个成员变量描述类的成员变量类型对象
	 * 
	 * @param clz
	 *            实例化的配置类
	 * @param field
	 *            被标注注解{@link ReplaceableField} 的成员变量
	 * @param propertyName
	 *            公开的配置名称
	 * @return 返回FieldReplaceableSetting实例化对象
	 */
	public static ReplaceableSetting newInstance(Class<?> clz, Field field, String propertyName) {
		return new FieldReplaceableSetting(clz, field, propertyName);
	}

	/**
	 * 实例化一个成员变量描述类的方法类型对象
	 * 
	 * @param clz
	 *            实例化的配置类
	 * @param getter
	 *            GET方法
	 * @param propertyName
	 *            公开的配置名称
	 * @return 返回MethodReplaceableSetting实例化对象
	 */
	public static ReplaceableSetting newInstance(Class<?> clz, Method getter, String propertyName) {
		return new MethodReplaceableSetting(clz, getter, propertyName);
	}

}
