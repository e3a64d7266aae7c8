/*
 * Runs a set of Spring MethodInvokers in array order for their side effects, discards what they
 * return, and hands back a preset result object.
 */
package com.torrerio.server.common;

import com.torrerio.services.util.Factory;

import java.lang.reflect.InvocationTargetException;

import org.springframework.util.MethodInvoker;

/**
 * 方法混合调用的工厂，目前用于进行配置。
 *
 * 该工厂轮询地调用传入的方法，然后返回用户所需要的对象。
 *
 */
public class MethodsInvkingConfiguratorFactory<T> implements Factory<T> {
	private MethodInvoker[] invokers;
	private T result;

	@Override
	public T create() {
		for (MethodInvoker mi : invokers) {
			try {
				mi.invoke();
			} catch (InvocationTargetException e) {
				// An exception ends the loop, so later invokers do not run.
				throw new IllegalStateException(e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}

	public void setMethodInvokers(MethodInvoker[] invokers) {
		this.invokers = invokers.clone();
	}

	public void setResult(T result) {
		this.result = result;
	}

}
