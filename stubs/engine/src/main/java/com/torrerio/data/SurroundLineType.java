package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SurroundLineTypeNative.
 */
public class SurroundLineType extends InternalHandleDisposable {

	public SurroundLineType() {
	}

	public SurroundLineType(int arg0, int arg1) {
		setHandle(SurroundLineTypeNative.jni_New(arg0, arg1), true);
	}

	public Object value() {
		return SurroundLineTypeNative.jni_Value(getHandle());
	}
}
