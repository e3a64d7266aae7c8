package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SuperLegendNative {
	private SuperLegendNative() {
	}

	public static native void jni_Connect(long arg0, com.torrerio.mapping.Map arg1);

	public static native java.awt.image.BufferedImage jni_OutPutToGraphics(long arg0, boolean arg1);

	public static native void jni_Refresh(long arg0);
}
