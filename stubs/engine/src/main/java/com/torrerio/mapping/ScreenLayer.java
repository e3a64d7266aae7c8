package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through ScreenLayerNative.
 */
public class ScreenLayer extends com.torrerio.data.InternalHandleDisposable {

	public ScreenLayer() {
	}

	protected void clearHandle() {
		setHandle(0);
	}

	public static ScreenLayer createInstance(long handle, Map arg1) {
		return ScreenLayerNative.jni_CreateInstance(handle, arg1);
	}
}
