package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through JoinItemsNative.
 */
public class JoinItems extends com.torrerio.data.InternalHandleDisposable {

	public JoinItems() {
	}

	public void add(com.torrerio.data.JoinItem arg0) {
		JoinItemsNative.jni_Add(getHandle(), arg0);
	}

	public void clear() {
		JoinItemsNative.jni_Clear(getHandle());
	}

	public int getCount() {
		return JoinItemsNative.jni_GetCount(getHandle());
	}

	public com.torrerio.data.JoinItem get(int arg0) {
		return JoinItemsNative.jni_Get(getHandle(), arg0);
	}
}
