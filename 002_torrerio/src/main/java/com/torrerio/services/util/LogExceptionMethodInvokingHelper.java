/*
 * Wraps a target in an interface proxy that forwards every call to it by reflection; any
 * reflective failure, including an exception thrown by the target itself, is logged as a warning
 * with the fixed message and the call returns null.
 */
package com.torrerio.services.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.cal10n.LocLogger;

public class LogExceptionMethodInvokingHelper<T> {

  private Class<T> type;

  private T target;

  private LocLogger logger;

  public LogExceptionMethodInvokingHelper(Class<T> type, T target, LocLogger logger) {
    super();
    this.type = type;
    this.target = target;
    this.logger = logger;
  }
	/**
	 * Only interface types work here, because MethodInvokingHelper.proxy rejects any type that is
	 * not an interface.
	 */
	public T warn(final String message) {
		return MethodInvokingHelper.proxy(type, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				try {
					return method.invoke(target, args);
				} catch (IllegalArgumentException e) {
					logger.warn(message, e);
				} catch (IllegalAccessException e) {
					logger.warn(message, e);
				} catch (InvocationTargetException e) {
					logger.warn(message, e);
				}
				return null;
			}
		});
	}
}
