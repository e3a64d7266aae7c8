package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DotShowModeNative.
 */
public class DotShowMode extends InternalHandleDisposable {

	public DotShowMode() {
	}

	public DotShowMode(int arg0, int arg1) {
		setHandle(DotShowModeNative.jni_New(arg0, arg1), true);
	}

	public Object value() {
		return DotShowModeNative.jni_Value(getHandle());
	}
}
