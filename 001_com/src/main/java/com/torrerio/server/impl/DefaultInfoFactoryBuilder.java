/*
 * Hands out a new DefaultInfoFactory on every call.
 */
package com.torrerio.server.impl;

class DefaultInfoFactoryBuilder implements InvocationInfoFactoryBuilder {

	@Override
	public InvocationInfoFactory newInvocationInfoFactory() {
		return new DefaultInfoFactory();
	}
}
