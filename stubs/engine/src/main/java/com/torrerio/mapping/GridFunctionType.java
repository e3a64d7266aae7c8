package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through GridFunctionTypeNative.
 */
public class GridFunctionType extends com.torrerio.data.InternalHandleDisposable {

	public GridFunctionType() {
	}

	public GridFunctionType(int arg0, int arg1) {
		setHandle(GridFunctionTypeNative.jni_New(arg0, arg1), true);
	}

	public int value() {
		return GridFunctionTypeNative.jni_Value(getHandle());
	}
}
