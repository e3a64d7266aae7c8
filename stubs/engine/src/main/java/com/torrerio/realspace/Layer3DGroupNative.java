package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Layer3DGroupNative {
	private Layer3DGroupNative() {
	}

	public static native void jni_Add(long handle, long layerHandle);

	public static native boolean jni_Delete(long handle, long arg0);

	public static native String jni_FindAvailableCaption(long handle, String layerCaption);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetLayer(long handle, int arg0);

	public static native void jni_Insert(long handle, int index, long layerHandle);

	public static native long jni_New(String caption);

	public static native boolean jni_Remove(long handle, long arg0);
}
