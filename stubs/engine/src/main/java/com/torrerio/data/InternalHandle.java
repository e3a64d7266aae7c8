package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: holds the handle (address) of the native object that a
 * Java wrapper stands for. A handle of 0 means no native object.
 */
public abstract class InternalHandle {
	private long m_handle = 0;

	protected InternalHandle() {
	}

	protected long getHandle() {
		return m_handle;
	}

	protected void setHandle(long handle) {
		m_handle = handle;
	}

	/** Package-private, so that wrappers in the other engine packages declare their own. */
	protected void clearHandle() {
		m_handle = 0;
	}

	public static long getHandle(InternalHandle obj) {
		return obj == null ? 0 : obj.getHandle();
	}

	public static void setHandle(InternalHandle obj, long handle) {
		obj.setHandle(handle);
	}

	public static void clearHandle(InternalHandle obj) {
		obj.clearHandle();
	}
}
