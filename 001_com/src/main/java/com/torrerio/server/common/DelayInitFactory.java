/*
 * Factory whose create returns a proxy of productClass at once and calls the wrapped factory only
 * when a method is first invoked on that proxy. Each create builds a fresh Initializer, so every
 * proxy gets its own product; setFactory and setClass must run before create.
 */
package com.torrerio.server.common;

import com.google.common.base.Preconditions;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.Factory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.concurrent.AtomicSafeInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.ConcurrentInitializer;

/**
 * 在真正使用工厂之前，不初始化product.
 * 
 */
public class DelayInitFactory<T> implements Factory<T> {
	private Factory<T> factory;
	private Class<T> productClass;

	@Override
	public T create() {
		return ClassUtils.proxy(productClass, new Handler(new Initializer<T>(
				factory)));
	}

	public void setFactory(Factory<T> factory) {
		this.factory = factory;
	}

	public void setClass(Class<T> productClass) {
		this.productClass = productClass;
	}

	private static class Handler implements InvocationHandler {
		private ConcurrentInitializer<?> initializer;

		public Handler(ConcurrentInitializer<?> initializer) {
			this.initializer = initializer;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			// AtomicSafeInitializer runs initialize at most once per instance, even with
			// concurrent callers, and then returns the same object.
			Object target = initializer.get();
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so callers see the target's own exception.
				throw e.getCause();
			}
		}
	}

	private static class Initializer<T> extends AtomicSafeInitializer<T> {
		private Factory<T> factory;

		Initializer(Factory<T> factory) {
			this.factory = factory;
		}

		@Override
		protected T initialize() throws ConcurrentException {
			T created = factory.create();
			// A null product fails the first proxied call with NullPointerException.
			Preconditions.checkNotNull(created);
			return created;
		}
	}
}
