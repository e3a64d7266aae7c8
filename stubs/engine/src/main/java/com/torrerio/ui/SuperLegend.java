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

	public java.awt.image.BufferedImage outPutToGraphics(boolean arg0) {
		return SuperLegendNative.jni_OutPutToGraphics(getHandle(), arg0);
	}

	public void refresh() {
		SuperLegendNative.jni_Refresh(getHandle());
	}
}
