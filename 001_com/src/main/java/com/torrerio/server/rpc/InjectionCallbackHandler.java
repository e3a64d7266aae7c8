/*
 * Proxy handler around target that splits calls in two. Callback-registration methods of
 * targetInterface are recorded in the registry under memberName and objectName and never reach
 * target. Every other call is forwarded to target unchanged. The set of callback methods is
 * computed once, in the constructor, from the interface's public methods.
 */
package com.torrerio.server.rpc;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

class InjectionCallbackHandler<T> implements InvocationHandler {

	private HashSet<Method> callbackMethods;
	private T target;
	private RegistryImpl registry;
	private String memberName;
	private String objectName;

	InjectionCallbackHandler(T target, Class<T> targetInterface, RegistryImpl registry, String memberName, String objectName) {
		// 返回void且只有一个接口类型参数的方法视为注册回调的方法
		callbackMethods = Sets.newHashSet(Iterables.filter(Lists.newArrayList(targetInterface.getMethods()), new Predicate<Method>() {
			@Override
			public boolean apply(Method method) {
				Class<?> returnType = method.getReturnType();
				// Both primitive void and the boxed Void count as a void return.
				if (!void.class.equals(returnType) && !Void.class.equals(returnType)) {
					return false;
				}
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length != 1) {
					return false;
				}
				Class<?> paramType = parameterTypes[0];
				// For example, addListener(Runnable) qualifies, while setName(String) does not,
				// because String is a class.
				return paramType.isInterface();
			}
		}));
		this.target = target;
		this.registry = registry;
		this.memberName = memberName;
		this.objectName = objectName;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (callbackMethods.contains(method)) {
			// args[0] is the lone interface-typed argument, and returning null satisfies the void
			// return.
			registry.addCallback(memberName, objectName, method, args[0]);
			return null;
		} else {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				// The cause is unwrapped so the caller sees the target's own exception.
				throw e.getCause();
			}
		}
	}

}
