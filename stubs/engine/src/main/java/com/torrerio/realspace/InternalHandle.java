package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the handle members of
 * com.torrerio.data.InternalHandle from this package.
 */
public abstract class InternalHandle extends com.torrerio.data.InternalHandle {
	protected InternalHandle() {
	}

	protected void clearHandle() {
		setHandle(0);
	}
}
