package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressLoadNative.
 */
public class AddressLoad extends com.torrerio.data.InternalHandleDisposable {

	public AddressLoad() {
	}

	public void load(boolean arg0) {
		AddressLoadNative.jni_Load(getHandle(), arg0);
	}

	public void setSetting(AddressLoadSetting value) {
		AddressLoadNative.jni_SetSetting(getHandle(), value);
	}
}
