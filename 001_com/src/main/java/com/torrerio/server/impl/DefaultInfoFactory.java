/*
 * Builds an InvocationInfo from a call's cost, error flag and a readable signature made from the
 * class name, method name and parameter types.
 */
package com.torrerio.server.impl;

import java.lang.reflect.Method;

import org.apache.commons.lang3.ArrayUtils;

class DefaultInfoFactory implements InvocationInfoFactory {
	@Override
	public InvocationInfo newInvocationInfo(long cost, Method m, boolean error, String className) {
		StringBuilder sb = new StringBuilder();
		sb.append(className).append('.').append(m.getName()).append('(');
		Class<?>[] argumentClasses = m.getParameterTypes();
		// Example: bar(int, String) on class Foo gives "Foo.bar(int,java.lang.String)"; a method
		// with no parameters gives "Foo.bar()".
		if (!ArrayUtils.isEmpty(argumentClasses)) {
			sb.append(argumentClasses[0].getCanonicalName());
			for (int i = 1; i < argumentClasses.length; i++) {
				sb.append(',').append(argumentClasses[i].getCanonicalName());
			}
		}
		sb.append(')');

		InvocationInfo ret = new InvocationInfo();
		ret.cost = cost;
		ret.error = error;
		ret.methodDescription = sb.toString();
		return ret;
	}
}
