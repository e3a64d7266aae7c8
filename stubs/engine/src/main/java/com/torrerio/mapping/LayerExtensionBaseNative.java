package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerExtensionBaseNative {
	private LayerExtensionBaseNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native void jni_GetBounds(long arg0, double[] arg1);

	public static native int jni_GetExtensionType(long arg0);

	public static native String jni_GetExtensionXml(long arg0);

	public static native boolean jni_IsLayerExtensionBase(long arg0);

	public static native long jni_New(long arg0);

	public static native void jni_SetBounds(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetEventHandle(long arg0, long arg1);

	public static native void jni_SetExtensionType(long arg0, int arg1);
}
