package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ProjectionNative.
 */
public class Projection extends com.torrerio.data.InternalHandleDisposable {

	public Projection() {
	}

	public void setType(com.torrerio.data.ProjectionType arg0) {
		ProjectionNative.jni_SetType(getHandle(), arg0);
	}
}
