package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressSearchResultNative.
 */
public class AddressSearchResult extends com.torrerio.data.InternalHandleDisposable {

	public AddressSearchResult() {
	}

	public int getCount() {
		return AddressSearchResultNative.jni_GetCount(getHandle());
	}

	public AddressMatchResults get(int arg0, int arg1) {
		return AddressSearchResultNative.jni_Get(getHandle(), arg0, arg1);
	}
}
