/*
 * Produces objects by running a configured Spring MethodInvoker and converting its result, with
 * checked reflection failures rethrown as IllegalStateException.
 */
package com.torrerio.server.common;

import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.Factory;

import java.lang.reflect.InvocationTargetException;

import org.springframework.util.MethodInvoker;

public class MethodInvokingFactory<T> implements Factory<T> {
	private MethodInvoker methodInvoker;
	private Class<T> type;

	@Override
	public T create() {
		Object result;
		try {
			result = methodInvoker.invoke();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// With no class set, the result goes through ClassUtils.transform; otherwise
		// ClassUtils.tryCast checks it against the given type.
		if (type == null) {
			return ClassUtils.transform(result);
		} else {
			return ClassUtils.tryCast(result, type);
		}
	}

	public void setMethodInvoker(MethodInvoker methodInvoker) {
		this.methodInvoker = methodInvoker;
	}

	public void setClass(Class<T> type) {
		this.type = type;
	}

}
