package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through PointMsNative.
 */
public class PointMs extends com.torrerio.data.InternalHandleDisposable {

	public PointMs() {
	}

	public void add(com.torrerio.data.PointM arg0) {
		PointMsNative.jni_Add(getHandle(), arg0);
	}

	public int getCount() {
		return PointMsNative.jni_GetCount(getHandle());
	}

	public com.torrerio.data.PointM getItem(int arg0) {
		return PointMsNative.jni_GetItem(getHandle(), arg0);
	}
}
