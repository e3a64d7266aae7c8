package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Material3DNative {
	private Material3DNative() {
	}

	public static native boolean jni_Check(long handle, long[] handles);

	public static native void jni_Delete(long handle);

	public static native int[] jni_GetMaterialColor(long handle);

	public static native String jni_GetName(long handle);

	public static native long[] jni_GetTextureData2(long handle, long arg0);

	public static native long[] jni_GetTextureData(long handle, long arg0);

	public static native int jni_GetTextureWrapMode(long handle, int iTexture);

	public static native long jni_New2(long handle);

	public static native long jni_New();

	public static native void jni_SetMaterialColor(long handle, int alpha, int red, int green, int blue);

	public static native void jni_SetPosition(long handle, int iTexture, double x, double y, double z);

	public static native void jni_SetRotate(long handle, int iTexture, double dbX, double dbY, double dbZ);

	public static native void jni_SetScale(long handle, int iTexture, double dbX, double dbY, double dbZ);

	public static native void jni_SetTextureName(long handle, String[] arg0);

	public static native void jni_SetTextureWrapMode(long handle, int iTexture, int arg1);

	public static native void jni_setName(long handle, String arg0);
}
