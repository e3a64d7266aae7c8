/*
 * Invocation handler that forwards each proxied call to the current provider and fails over when
 * the call fails with a ServiceRuntimeException. In that case it removes the failed provider from
 * the container. A DefaultProvidersSelector, built from the context's providers of the same class,
 * then picks a replacement, which becomes the target for a retry.
 */
package com.torrerio.server.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.ServiceRuntimeException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

class DynamicProvider implements InvocationHandler {
	private Object target;
	private ProviderContainer container; 
	private ComponentContext context = null;
	private List<ProviderSelector> selectors = null;
		
	public DynamicProvider(Object target,ProviderContainer container,	ComponentContext context,List<ProviderSelector> selectors){
		this.target=target;
		this.container=container;
		this.context=context;
		this.selectors=selectors;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		try {
			// method.invoke wraps an exception thrown by the target in InvocationTargetException,
			// so getCause gives the target's own exception; that exception is tested and rethrown.
			return method.invoke(target, args);
		} catch (Exception e) {
			Throwable t=e.getCause();
			if (t instanceof ServiceRuntimeException) {
				container.remove(target);
				Object provider = selectProvider(target.getClass());
				// The replacement stays the target for later calls. A failure on the retried call
				// is rethrown and not retried again.
				target=provider;
				try {
					return method.invoke(target, args);
				} catch (Exception e1) {
					throw e1.getCause();
				}
			}else{
				throw e.getCause();
			}
		}
	}
	
	private Object selectProvider(Class providerType)
	{
		List<Object> providers = context.getProviders(providerType);
		DefaultProvidersSelector defaultProviderSelector = new DefaultProvidersSelector();
		defaultProviderSelector.setProviders(providers);
		return defaultProviderSelector.select(selectors, providerType, context);
	}
}
