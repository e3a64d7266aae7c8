package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MaterialNative {
	private MaterialNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetAmbient(long handle);

	public static native int jni_GetDiffuse(long handle);

	public static native int jni_GetEmission(long handle);

	public static native String jni_GetName(long handle);

	public static native double jni_GetShininess(long handle);

	public static native int jni_GetSpecular(long handle);

	public static native String jni_GetTextureFile(long handle);

	public static native long jni_New();

	public static native void jni_SetAmbient(long handle, int arg0);

	public static native void jni_SetDiffuse(long handle, int arg0);

	public static native void jni_SetEmission(long handle, int arg0);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetShininess(long handle, double value);

	public static native void jni_SetSpecular(long handle, int arg0);

	public static native void jni_SetTextureFile(long handle, String value);

	public static native boolean jni_ToStreamFile(long handle, String strStreamFile);
}
