package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: engine work goes through SuperLegendNative.
 */
public class SuperLegend extends com.torrerio.data.InternalHandleDisposable {

	public SuperLegend() {
	}

	public void connect(com.torrerio.mapping.Map arg0) {
		SuperLegendNative.jni_Connect(getHandle(), arg0);
	}
}
