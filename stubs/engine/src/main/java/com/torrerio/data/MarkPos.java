package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through MarkPosNative.
 */
public class MarkPos extends InternalHandleDisposable {

	public MarkPos() {
	}

	public MarkPos(int arg0, int arg1) {
		setHandle(MarkPosNative.jni_New(arg0, arg1), true);
	}

	public Object value() {
		return MarkPosNative.jni_Value(getHandle());
	}
}
