package com.torrerio.server.master;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.services.components.spi.Disposable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Each create returns a new proxy implementing ServiceBeansManager and Disposable, with all calls
 * on every proxy going to one shared handler that must be set first.
 */
public class ServiceBeansManagerFactory {

	private InvocationHandler invocationHandler;

	public ServiceBeansManager create() {
		// Uses the calling thread's context loader at the time of each create.
		return (ServiceBeansManager) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[]{
			ServiceBeansManager.class, Disposable.class}, invocationHandler);
	}

	public void setInvocationHandler(InvocationHandler invocationHandler) {
		this.invocationHandler = invocationHandler;
	}
}
