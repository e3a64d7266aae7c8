/*
 * Builds one object of a given interface from an array of implementations by passing both to
 * MethodInvokingHelper.multiInvoke on each create().
 */
package com.torrerio.server.common;

import com.google.common.base.Preconditions;
import com.torrerio.services.util.Factory;
import com.torrerio.services.util.MethodInvokingHelper;

public class MultiInvokeProxyFactory<T> implements Factory<T> {
	private T[] objects;
	private Class<T> interfaceClass;

	@Override
	public T create() {
		return MethodInvokingHelper.multiInvoke(objects, interfaceClass);
	}

	public void setClass(Class<T> interfaceClass) {
		// A class that is not an interface is rejected with IllegalArgumentException.
		Preconditions.checkArgument(interfaceClass.isInterface());
		this.interfaceClass = interfaceClass;
	}

	public void setObjects(T[] objects) {
		if (objects != null) {
			this.objects = objects.clone();
		} else {
			this.objects = null;
		}
	}

}
