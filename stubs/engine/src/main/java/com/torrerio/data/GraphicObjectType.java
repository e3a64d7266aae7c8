package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GraphicObjectTypeNative.
 */
public class GraphicObjectType extends InternalHandleDisposable {

	public GraphicObjectType() {
	}

	public GraphicObjectType(int arg0, int arg1) {
		setHandle(GraphicObjectTypeNative.jni_New(arg0, arg1), true);
	}

	public int value() {
		return GraphicObjectTypeNative.jni_Value(getHandle());
	}
}
