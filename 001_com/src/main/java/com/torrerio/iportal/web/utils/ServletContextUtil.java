/*
 * Keeps shared web components as ServletContext attributes, with a class's name as the key, so
 * each type has one slot per context. The request overloads reach the same context through the
 * request. Lookups return null when setAtt was not called first for that class, or when the stored
 * value is of another type.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.StreamStorage;

import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * ServletContext属性帮助类
 *
 */
public final class ServletContextUtil {
	/**
	 * A new random UUID is made each time this class is loaded and is put before every key, so
	 * values can only be set and read through this class.
	 */
	private static final String attributePrefix = UUID.randomUUID().toString();

	private ServletContextUtil() {}

	public static HttpServletFileStreamStorageHelper getHttpServletFileStreamStorageHelper(
			HttpServletRequest request) {
		return getAtt(request,HttpServletFileStreamStorageHelper.class);
	}

	public static StreamStorage getStreamStorage(HttpServletRequest request) {
		return getAtt(request,StreamStorage.class);
	}

	public static DataPublisher getDataPublisher(HttpServletRequest request) {
		return getAtt(request, DataPublisher.class);
	}

	public static <T> T getAtt(ServletContext servletContext, Class<T> clazz) {
		return getAttributeByName(servletContext, clazz.getName(),clazz);
	}

	public static <T> T getAtt(HttpServletRequest request, Class<T> clazz) {
		return getAttributeByName(request.getServletContext(), clazz.getName(), clazz);
	}
	public static <T> void setAtt(ServletContext servletContext, Class<T> clazz, T t) {
		setAttributeByName(servletContext, clazz.getName(), t);
	}

	private static <T> T getAttributeByName(ServletContext servletContext, String attName, Class<T> clazz) {
		Object att = servletContext.getAttribute(attributePrefix + attName);
		if(att == null) {
			return null;
		}
		T result = null;
		try{
			// A value of the wrong type under the key gives null rather than an exception, so
			// callers cannot tell it apart from a missing entry.
			result = clazz.cast(att);
		}catch(ClassCastException e) {
			result = null;
		}
		return result;
	}
	private static void setAttributeByName(ServletContext servletContext, String attName, Object value) {
		servletContext.setAttribute(attributePrefix + attName, value);
	}
}
