package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a wrapper whose native object may be owned by it
 * (disposable: dispose() deletes it) or by another object.
 */
public abstract class InternalHandleDisposable extends InternalHandle implements IDisposable {
	private boolean m_isDisposable = true;

	protected InternalHandleDisposable() {
	}

	protected void setHandle(long handle, boolean isDisposable) {
		setHandle(handle);
		m_isDisposable = isDisposable;
	}

	protected boolean getIsDisposable() {
		return m_isDisposable;
	}

	protected void setIsDisposable(boolean isDisposable) {
		m_isDisposable = isDisposable;
	}

	public void dispose() {
		clearHandle();
	}

	protected void makeSureNativeObjectLive() {
		makeSureNativeObjectLive(this);
	}

	public static void setIsDisposable(InternalHandleDisposable obj, boolean isDisposable) {
		obj.setIsDisposable(isDisposable);
	}

	public static boolean getIsDisposable(InternalHandleDisposable obj) {
		return obj.getIsDisposable();
	}

	/**
	 * Keeps obj reachable up to this call, so that its native object is not freed by the collector
	 * while a native call that was given its handle is still running.
	 */
	public static void makeSureNativeObjectLive(Object obj) {
		if (obj != null) {
			obj.hashCode();
		}
	}
}
