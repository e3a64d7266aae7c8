package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerExtensionBaseNative {
	private LayerExtensionBaseNative() {
	}

	public static native void jni_Delete(long handle);

	public static native void jni_GetBounds(long handle, double[] values);

	public static native int jni_GetExtensionType(long handle);

	public static native String jni_GetExtensionXml(long handle);

	public static native boolean jni_IsLayerExtensionBase(long handle);

	public static native long jni_New(long handle);

	public static native void jni_SetBounds(long handle, double left, double top, double right, double bottom);

	public static native void jni_SetEventHandle(long handle, long selfEventHandle);

	public static native void jni_SetExtensionType(long handle, int extensionType);
}
