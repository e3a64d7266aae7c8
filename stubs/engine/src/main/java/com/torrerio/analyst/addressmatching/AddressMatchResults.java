package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressMatchResultsNative.
 */
public class AddressMatchResults extends com.torrerio.data.InternalHandleDisposable {

	public AddressMatchResults() {
	}

	public int getCount() {
		return AddressMatchResultsNative.jni_GetCount(getHandle());
	}

	public AddressMatchResult get(int arg0) {
		return AddressMatchResultsNative.jni_Get(getHandle(), arg0);
	}
}
