package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through JoinItemsNative.
 */
public class JoinItems extends InternalHandleDisposable {

	public JoinItems() {
	}

	public void add(JoinItem arg0) {
		JoinItemsNative.jni_Add(getHandle(), arg0);
	}

	public void clear() {
		JoinItemsNative.jni_Clear(getHandle());
	}

	public int getCount() {
		return JoinItemsNative.jni_GetCount(getHandle());
	}

	public JoinItem get(int arg0) {
		return JoinItemsNative.jni_Get(getHandle(), arg0);
	}
}
