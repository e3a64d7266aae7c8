package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: reaches the handle members of
 * com.torrerio.data.InternalHandleDisposable from this package.
 */
public abstract class InternalHandleDisposable extends com.torrerio.data.InternalHandleDisposable {
	protected InternalHandleDisposable() {
	}

	protected void clearHandle() {
		setHandle(0);
	}
}
