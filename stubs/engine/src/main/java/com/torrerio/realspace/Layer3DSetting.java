package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: base of a 3D layer's display settings (vector, image,
 * grid, volume). A setting bound to a layer works on that layer's native handle.
 */
public abstract class Layer3DSetting {
	/** The layer this setting is bound to; null for a detached setting. */
	protected Layer3D m_Layer3D;

	Layer3DSetting() {
	}

	public abstract Layer3DSettingType getType();

	/** A setting bound to a layer is disposed once that layer's native object is gone. */
	boolean isDisposed() {
		return m_Layer3D != null && InternalHandle.getHandle(m_Layer3D) == 0;
	}

	abstract void reset(Layer3DSetting setting);

	abstract void clearHandle();
}
