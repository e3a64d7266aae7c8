package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 日志工具类，静态日志工厂，统一管理.
 * 
 * <p>可直接以此类初始化日志工程获取日志操作类.
 * 
 * <p>为了方便，日志操作类直接以slf4j接口提供.
 * 提供国际化是基于cal10n封装实现，其{@link ch.qos.cal10n.IMessageConveyor}
 * 默认提供properties实现。具体用法可查考ch.qos.cal10n
 *
 */
public final class LogUtil {

    /**
     * 在类加载时初始化
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    /**
     * Shared factory bound to the JVM default locale at class load; later changes to the locale do
     * not affect it.
     */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

    /**
     * 工具类
     */
    private LogUtil() {
    }

	/**
	 * 获取一个默认的日志操作类.
	 * <p>
	 * 此日志是以properties文件实现国际化的日志.
	 * <p>
	 * 日志操作类{@link org.slf4j.cal10n.LocLogger}，具体可以查看其方法是否已获得使用。<br>
	 * 
	 * @param clazz：需要记录日志的类型，一般直接使用this.getClass()，日志配置文件的命名空间也使用该类的资源定义
	 * @return 国际化日志操作类
	 * @deprecated 请使用{@link #getLocLogger(Class, ResourceManager)}
	 */
	@Deprecated
	public static LocLogger getLocLogger(Class<?> clazz){
		// Messages for this logger are resolved through the default MessageConveyor, not a
		// caller-supplied ResourceManager.
		return locLoggerFactory.getLocLogger(clazz);
	}
	
	/**
     * 获取一个自定义的日志操作类.
     * <p>
     * 此日志是以properties文件实现国际化的日志.
     * <p>
     * 日志操作类{@link org.slf4j.cal10n.LocLogger}，具体可以查看其方法是否已获得使用。<br>
     * 
     * @param clazz：需要记录日志的类型，为了cal10n更好的识别资源名称空间，日志配置文件的命名空间也使用该类的名称空间，避免匹配不了
     * @param resourceManager：日志配置提供者，作为{@link ch.qos.cal10n.IMessageConveyor}传递进来，配置由调用方提供
     * @return 国际化日志操作类
     * 
     */
    public static LocLogger getLocLogger(Class<?> clazz, ResourceManager resourceManager){
        // Each call builds a new factory, so messages resolve through the given resourceManager
        // and not the shared conveyor.
        return new LocLoggerFactory(resourceManager).getLocLogger(clazz);
    }    
    /**
     * 获取一个自定义的操作日志操作类.
     * <p>
     * 此日志是以properties文件实现国际化的日志，用于用户操作提示及日志
     * <p>
     * 日志操作类{@link org.slf4j.cal10n.LocLogger}，具体可以查看其方法是否已获得使用。<br>
     * 
     * @param clazz：需要记录日志的类型，为了cal10n更好的识别资源名称空间，日志配置文件的命名空间也使用该类的名称空间，避免匹配不了
     * @return 国际化日志操作类
     */
    public static LocLogger getOperationLocLogger(Class<?> clazz, OperationResourceManager resourceManager) {
        // The OperationResourceManager prefixes resolved messages, marking them as user-driven
        // operations.
        return new LocLoggerFactory(resourceManager).getLocLogger(clazz);
    }

    /**
     * 以警告级别记录异常：异常的消息与堆栈。
     */
    public static void logException(org.slf4j.Logger logger, Throwable e) {
        if (logger != null && e != null) {
            logger.warn(String.valueOf(e.getMessage()), e);
        }
    }
}
