package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SuperLegendNative {
	private SuperLegendNative() {
	}

	public static native void jni_Connect(long handle, com.torrerio.mapping.Map arg0);

	public static native java.awt.image.BufferedImage jni_OutPutToGraphics(long handle, boolean arg0);

	public static native void jni_Refresh(long handle);
}
