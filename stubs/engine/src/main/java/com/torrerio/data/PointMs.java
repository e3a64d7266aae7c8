package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through PointMsNative.
 */
public class PointMs extends InternalHandleDisposable {

	public PointMs() {
	}

	public void add(PointM arg0) {
		PointMsNative.jni_Add(getHandle(), arg0);
	}

	public int getCount() {
		return PointMsNative.jni_GetCount(getHandle());
	}

	public PointM getItem(int arg0) {
		return PointMsNative.jni_GetItem(getHandle(), arg0);
	}
}
