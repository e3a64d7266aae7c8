/*
 * Keeps shared objects as ServletContext attributes whose names are a random UUID prefix, created
 * once when the class loads, followed by a fully qualified class name. Getters look a value up by
 * the class they are asked for and return null when it is absent or of another type. The setters
 * that go through setAttributeForClassOf use the stored value's runtime class instead, while
 * setAtt uses the class it is given. A value set under one key is therefore found by a getter only
 * when the two class names match.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.impl.RequestPerformanceRecordReader;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.management.PerformanceStatisticsManager;
import com.torrerio.services.util.ServletContextUtils;

import java.util.Locale;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class ContextAttUtil {

    private ContextAttUtil() {
    }

    /**
     * Because the prefix is random for each load of this class, these attributes can only be
     * reached through this class.
     */
    private static final String ATTRIBUTE_PREFIX = UUID.randomUUID().toString();
    private static IMessageConveyor conveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(conveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ContextAttUtil.class);

    public static void setRestContext(ServletContext servletContext, RestContext restContext) {
        // The key is restContext's runtime class name, so a subclass instance would not be found
        // by getRestContext, which asks for RestContext.
        setAttributeForClassOf(servletContext, restContext);
    }

    public static RestContext getRestContext(ServletContext servletContext) {
        return getAttributeForClass(servletContext, RestContext.class);
    }

    public static PublishedDataResource getPublishedDataResource(ServletContext context) {
        return getAttributeForClass(context, PublishedDataResource.class);
    }

    public static void setPublishedDataResource(ServletContext servletContext, PublishedDataResource publishedDataResource) {
        setAtt(servletContext, PublishedDataResource.class, publishedDataResource);
    }

    /**
     * 以类的全名（包含包名）作为属性的名称，获取上下文中的基于类的属性
     */
    private static <T> T getAttributeForClass(ServletContext servletContext, Class<T> clazz) {
        String name = clazz.getName();
        return getNamedAttribute(servletContext, name, clazz);
    }

    /**
     * 以对象类型的全名作为属性名字设置上下文中的属性
     */
    private static void setAttributeForClassOf(ServletContext servletContext, Object value) {
        // A null value throws NullPointerException here, since its class is needed for the key.
        String name = value.getClass().getName();
        setNamedAttribute(servletContext, name, value);
    }

    /**
     * 获取上下文中的{@link RequestPerformanceRecordReader}
     * @param context servlet上下文
     * @return RequestPerformanceRecordReader对象
     */
    public static RequestPerformanceRecordReader getRequestPerformanceRecordReader(ServletContext context) {
        // Unlike the other getters, this reads through ServletContextUtils with the bare class
        // name, not the prefixed key that this class writes.
        return (RequestPerformanceRecordReader) ServletContextUtils.getAttribute(context, RequestPerformanceRecordReader.class.getName());
    }

    public static PerformanceStatisticsManager getPerformanceStatistics(ServletContext context) {
        return getAttributeForClass(context, PerformanceStatisticsManager.class);
    }

    public static void setServletFileUpload(ServletContext context, ServletFileUpload value) {
        setAttributeForClassOf(context, value);
    }

    public static ServletFileUpload getServletFileUpload(ServletContext context) {
        return getAttributeForClass(context, ServletFileUpload.class);
    }

    private static <T> T getNamedAttribute(ServletContext servletContext, String name, Class<T> clazz) {
        Object value = servletContext.getAttribute(ATTRIBUTE_PREFIX + name);
        if (value == null) {
            return null;
        }
        try {
            // A value stored under the name but of another type is logged at debug level and
            // reported as absent.
            return clazz.cast(value);
        } catch (ClassCastException e) {
            //类型不匹配时忽略该属性
            logger.debug(e.getMessage(), e);
            return null;
        }
    }

    public static void setAtt(ServletContext servletContext, Class<?> clazz, Object value) {
        // Keyed by the given class rather than the value's runtime class, so a subclass instance
        // is still found by the getter for clazz.
        servletContext.setAttribute(ATTRIBUTE_PREFIX + clazz.getName(), value);
    }

    private static void setNamedAttribute(ServletContext servletContext, String attributeName, Object value) {
        servletContext.setAttribute(ATTRIBUTE_PREFIX + attributeName, value);
    }


    public static void setFileUploadTasks(ServletContext servletContext, FileUploadTasksResource fileUploadTasks) {
        setAttributeForClassOf(servletContext, fileUploadTasks);
    }

    public static FileUploadTasksResource getFileUploadTasks(ServletContext context) {
        return getAttributeForClass(context, FileUploadTasksResource.class);
    }

    public static void setFileUploadTask(ServletContext servletContext, FileUploadTaskResource fileUploadTask) {
        setAttributeForClassOf(servletContext, fileUploadTask);
    }

    public static FileUploadTaskResource getFileUploadTask(ServletContext servletContext) {
        return getAttributeForClass(servletContext, FileUploadTaskResource.class);
    }
}
