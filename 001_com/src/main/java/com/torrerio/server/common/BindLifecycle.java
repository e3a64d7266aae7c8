/*
 * Lifecycle that binds target into a Registry on start and unbinds it on stop; with bindName null
 * or empty both steps key by bindType, otherwise by name, so the name must not change between
 * them.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.rpc.Registry;

import java.rmi.RemoteException;

import org.apache.commons.lang3.StringUtils;

/**
 * 绑定或解绑在Spring生命周期内。
 */
public class BindLifecycle<T> implements Lifecycle {

	private T target;

	private Class<T> bindType;

	private String bindName;

	private Registry registry;

	@Override
	public void start() {

		try {
			if (StringUtils.isEmpty(bindName)) {
				registry.rebind(bindType, target);
			} else {
				registry.rebind(bindName, bindType, target);
			}
		} catch (RemoteException e) {
			// RemoteException is checked, so start wraps it unchecked; stop needs no wrapping
			// because these unbind calls declare no checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void stop() {
		if (StringUtils.isEmpty(bindName)) {
			registry.unbind(bindType);
		} else {
			registry.unbind(bindName);
		}
	}

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	public void setToBind(T toBind) {
		this.target = toBind;
	}

	public void setClass(Class<T> bindType) {
		this.bindType = bindType;
	}

	public void setName(String bindName) {
		this.bindName = bindName;
	}
}
