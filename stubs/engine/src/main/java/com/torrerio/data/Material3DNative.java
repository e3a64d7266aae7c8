package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Material3DNative {
	private Material3DNative() {
	}

	public static native boolean jni_Check(long arg0, long[] arg1);

	public static native void jni_Delete(long arg0);

	public static native int[] jni_GetMaterialColor(long arg0);

	public static native String jni_GetName(long arg0);

	public static native long[] jni_GetTextureData2(long arg0, long arg1);

	public static native long[] jni_GetTextureData(long arg0, long arg1);

	public static native int jni_GetTextureWrapMode(long arg0, int arg1);

	public static native long jni_New2(long arg0);

	public static native long jni_New();

	public static native void jni_SetMaterialColor(long arg0, int arg1, int arg2, int arg3, int arg4);

	public static native void jni_SetPosition(long arg0, int arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetRotate(long arg0, int arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetScale(long arg0, int arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetTextureName(long arg0, String[] arg1);

	public static native void jni_SetTextureWrapMode(long arg0, int arg1, int arg2);

	public static native void jni_setName(long arg0, String arg1);
}
