/*
 * Hands out Registry proxies whose calls all run on a single Registry that the injected
 * RegistryFactory builds on first use, not when get is called. The one initializer field is shared
 * by every proxy from the same factory instance. setRegistryFactory must therefore be called
 * before the first proxied method runs, since the factory field is read only at that point.
 */
package com.torrerio.server.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.lang3.concurrent.AtomicSafeInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;

/**
 * @Description: Registry的延迟构造工厂
 *
 * 该工厂可提供一个Registry，但构造是延迟的。当提供的Registry的第一个方法被调用时，工厂将会
 * 构造RegistryFactory所创建的Registry并使用其实现方法，在该Registry构造完成前，方法调用将会被阻塞。
 *
 */
public class DelayRegistryFactory {

	private RegistryFactory registryFactory;

	public void setRegistryFactory(RegistryFactory registryFactory) {
		this.registryFactory = registryFactory;
	}

	public Registry get() {
		// The context class loader of the calling thread defines the proxy class, so Registry must
		// be visible to it.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		final Class<?>[] classes = new Class<?>[] {Registry.class};
		final InvocationHandler invocationHandler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				return invokeOnRegistry(proxy, method, args);
			}
		};
		return (Registry) Proxy.newProxyInstance(classLoader, classes, invocationHandler);
	}

	private AtomicSafeInitializer<Registry> registryInitializer = new AtomicSafeInitializer<Registry>() {
		@Override
		protected Registry initialize() throws ConcurrentException {
			return registryFactory.get();
		}
	};

	private Object invokeOnRegistry(Object proxy, Method method, Object[] args) throws Throwable {
		// Every proxied call, including equals, hashCode and toString, passes through here, so any
		// of them can trigger construction.
		Registry registry = registryInitializer.get();
		try {
			return method.invoke(registry, args);
		} catch (InvocationTargetException e) {
			// Rethrowing the cause lets callers see the registry's own exception instead of the
			// reflection wrapper.
			throw e.getCause();
		}
	}

}
