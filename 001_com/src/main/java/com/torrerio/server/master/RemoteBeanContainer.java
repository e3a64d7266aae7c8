/*
 * Builds local proxies for beans that live on other cluster members and keeps them by bean name.
 * Each add call first asks the sequence validator whether the info is current. It then resolves
 * one remote object per interface entry through the registry and wraps them all in a single
 * dynamic proxy. The listener is told about the proxy before it is stored in the shared concurrent
 * map. That map is what getAll exposes read-only and what remove clears by name. The registry must
 * be set before the first add.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.BeanInfoRegistry;
import com.torrerio.server.api.BeanInstanceContainer;
import com.torrerio.server.api.BeanLifecycleListener;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class RemoteBeanContainer implements BeanInfoRegistry, BeanInstanceContainer {

	private Registry registry;
	/**
	 * Keyed by bean name; a later add with the same name replaces the earlier proxy.
	 */
	private ConcurrentMap<String, Object> beans = Maps.newConcurrentMap();
	/**
	 * Default listener used until setListener is called.
	 */
	private BeanLifecycleListener listener = MethodInvokingHelper.nullObject(BeanLifecycleListener.class);
	private SequenceValidator sequenceValidator = MethodInvokingHelper.nullObject(SequenceValidator.class, true);

	@Override
	public Map<String, Object> getAll() {
		return Collections.unmodifiableMap(beans);
	}

	@Override
	public void add(BeanInstanceRegistryInfo info) {
		try {
			registerInstance(info);
		} catch (ClassNotFoundException e) {
			// The interface method declares no checked exceptions, so a missing interface class is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void setListener(BeanLifecycleListener listener) {
		this.listener = MethodInvokingHelper.ignoreException(listener, BeanLifecycleListener.class);
	}

	public void setSequenceValidator(SequenceValidator validator) {
		this.sequenceValidator = validator;
	}

	private void registerInstance(BeanInstanceRegistryInfo info) throws ClassNotFoundException {
		// A name with no recorded sequence, or a stale sequence, is skipped without error and
		// leaves any existing proxy in place.
		if (!sequenceValidator.validate(info.name, info.sequence)) {
			return;
		}
		List<Class<?>> types = Lists.newArrayListWithExpectedSize(info.entries.length);
		List<Object> objects = Lists.newArrayListWithExpectedSize(info.entries.length);
		for (BeanInstanceRegistryInfo.InterfaceEntry entry : info.entries) {
			Class<?> type = Class.forName(entry.interfaceClassName);
			types.add(type);
			// Each interface gets its own remote object, so index i of objects always matches
			// index i of types.
			objects.add(registry.get(info.memberId, entry.name, type));
		}
		Class<?>[] interfaces = types.toArray(new Class<?>[types.size()]);
		InvocationHandler handler = new Handler(interfaces, objects.toArray(new Object[objects.size()]));
		Object proxy = Proxy.newProxyInstance(ClassUtils.contextLoader(), interfaces, handler);
		// The listener runs before the put, so during inited the new proxy is not yet visible
		// through getAll.
		listener.inited(info.name, proxy, info.sequence);
		beans.put(info.name, proxy);
	}

	@Override
	public void remove(BeanInstanceRegistryInfo info) {
		// Removal checks no sequence and ignores everything in info except the name.
		beans.remove(info.name);
	}

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	/**
	 * Routes each proxy call to the target of the interface that declared the method.
	 */
	private static class Handler implements InvocationHandler {

		private Map<MethodKey, Pair> methodPairs = Maps.newHashMap();

		public Handler(Class<?>[] interfaces, Object[] targets) {
			for (int i = 0; i < interfaces.length; i++) {
				Class<?> intf = interfaces[i];
				for (Method method : intf.getMethods()) {
					// Keys ignore the declaring interface, so if two interfaces both declare
					// close(), the one listed later overwrites the map entry and receives every
					// close() call.
					methodPairs.put(new MethodKey(method), new Pair(method, targets[i]));
				}
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Pair pair = methodPairs.get(new MethodKey(method));
			if (pair == null) {
				// Object methods are not in the map; equals becomes identity of the proxy, and
				// others such as hashCode or toString run on this handler.
				if (method.getName().equals("equals")) {
					return proxy == args[0];
				}
				return method.invoke(this, args);
			}
			try {
				return pair.method.invoke(pair.target, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so callers see the target's own exception rather
				// than a proxy-wrapped one.
				throw e.getTargetException();
			}
		}
	}

	static class Pair {

		Method method;
		Object target;

		Pair(Method method, Object target) {
			this.method = method;
			this.target = target;
		}
	}

	/**
	 * Matches methods by name and parameter types only, so equal signatures from different
	 * interfaces collide.
	 */
	private static class MethodKey {

		private String name;
		private Class<?>[] parameterTypes;
		private final int hash;

		MethodKey(Method method) {
			this.name = method.getName();
			this.parameterTypes = method.getParameterTypes();
			// Hash is computed once because keys are built on every proxy call.
			this.hash = new HashCodeBuilder().append(this.name).append(this.parameterTypes).toHashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof MethodKey)) {
				return false;
			}
			MethodKey key = (MethodKey)o;
			return new EqualsBuilder().append(this.name, key.name).append(this.parameterTypes, key.parameterTypes)
				.isEquals();
		}

		@Override
		public int hashCode() {
			return hash;
		}
	}
}
