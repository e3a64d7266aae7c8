package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SpatialIndexInfoNative.
 */
public class SpatialIndexInfo extends InternalHandleDisposable {

	public SpatialIndexInfo() {
	}

	public SpatialIndexInfo(SpatialIndexType arg0) {
		setHandle(SpatialIndexInfoNative.jni_New(arg0), true);
	}
}
