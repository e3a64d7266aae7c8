package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MaterialNative {
	private MaterialNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetAmbient(long arg0);

	public static native int jni_GetDiffuse(long arg0);

	public static native int jni_GetEmission(long arg0);

	public static native String jni_GetName(long arg0);

	public static native double jni_GetShininess(long arg0);

	public static native int jni_GetSpecular(long arg0);

	public static native String jni_GetTextureFile(long arg0);

	public static native long jni_New();

	public static native void jni_SetAmbient(long arg0, int arg1);

	public static native void jni_SetDiffuse(long arg0, int arg1);

	public static native void jni_SetEmission(long arg0, int arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetShininess(long arg0, double arg1);

	public static native void jni_SetSpecular(long arg0, int arg1);

	public static native void jni_SetTextureFile(long arg0, String arg1);

	public static native boolean jni_ToStreamFile(long arg0, String arg1);
}
