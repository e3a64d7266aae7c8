/*
 * Keeps named values for each ServletContext in one concurrent map, stored as a context attribute
 * under this class's name. set puts a single value. add and addAll append to a
 * CopyOnWriteArrayList that is created the first time a name is used. get reads a value back,
 * checking its type.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 每个war对应一个ServletContext, 每个war对应一个webapp
 * 每个webapp对应一个输出目录，这个工具方法类用于将各war中要使用到的数据区分开。
 *
 */
public final class ServletContextAttributions {
	public static final String REST_MANAGEMENT_EXTENTIONS = "com.torrerio.services.rest.management.extions";

	private ServletContextAttributions() {

	}

	/**
	 * The map comes from Guava's Maps.newConcurrentMap, so a null value throws
	 * NullPointerException.
	 */
	public static void set(ServletContext context, String name, Object value) {
		getOrCreateMap(context).put(name, value);
	}

	private static Map<String, Object> getOrCreateMap(ServletContext context) {
		Object attribute = context.getAttribute(ServletContextAttributions.class.getName());
		Map<String, Object> map = null;
		if (attribute == null) {
			map = Maps.newConcurrentMap();
			context.setAttribute(ServletContextAttributions.class.getName(), map);
		} else {
			map = asMap(attribute);
		}
		return map;
	}

	/**
	 * 以列表方式批量添加attribution
	 *
	 * @param context ServletContext
	 * @param name    属性名
	 * @param values  属性列表
	 */
	public static void addAll(ServletContext context, String name, List<?> values) {
		// If the name already holds a value that is not a List, for example one stored with set,
		// asList throws IllegalStateException.
		Map<String, Object> map = getOrCreateMap(context);
		Object attribute = map.get(name);
		List<Object> list = null;
		if (attribute == null) {
			list = Lists.newCopyOnWriteArrayList();
			map.put(name, list);
		} else {
			list = asList(attribute);
		}
		list.addAll(values);
	}

	/**
	 * 以列表方式添加attribution
	 *
	 * @param context ServletContext
	 * @param name    属性名
	 * @param value   属性值
	 */
	public static void add(ServletContext context, String name, Object value) {
		Map<String, Object> map = getOrCreateMap(context);
		Object attribute = map.get(name);
		List<Object> list = null;
		if (attribute == null) {
			list = Lists.newCopyOnWriteArrayList();
			map.put(name, list);
		} else {
			list = asList(attribute);
		}
		list.add(value);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> asList(Object attr) {
		if (attr instanceof List) {
			return (List<Object>) attr;
		}
		throw new IllegalStateException();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object attr) {
		if (attr instanceof Map) {
			return (Map<String, Object>) attr;
		}
		throw new IllegalStateException();
	}

	/**
	 * Never creates the map. Returns defaultValue when the map is missing, when the name has no
	 * value, or when the value is not a cls. A context attribute under this class's name that is
	 * not a Map throws IllegalStateException.
	 */
	public static <T> T get(ServletContext context, String name, Class<T> cls, T defaultValue) {
		Object attribute = context.getAttribute(ServletContextAttributions.class.getName());
		if (attribute == null) {
			return defaultValue;
		}
		Map<String, Object> map = asMap(attribute);
		try {
			Object raw = map.get(name);
			if (raw == null) {
				return defaultValue;
			}
			return cls.cast(raw);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}


}
