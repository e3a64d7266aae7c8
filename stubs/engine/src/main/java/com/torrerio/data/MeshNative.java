package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MeshNative {
	private MeshNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetColorsCount(long arg0);

	public static native void jni_GetColors(long arg0, int[] arg1);

	public static native int jni_GetIndexesCount(long arg0);

	public static native void jni_GetIndexes(long arg0, int[] arg1);

	public static native int jni_GetNormalsCount(long arg0);

	public static native void jni_GetNormals(long arg0, double[] arg1);

	public static native int jni_GetTextureCoordsCount(long arg0);

	public static native void jni_GetTextureCoords(long arg0, double[] arg1);

	public static native int jni_GetVerticesCount(long arg0);

	public static native void jni_GetVertices(long arg0, double[] arg1);

	public static native long jni_New();

	public static native void jni_SetColors(long arg0, int[] arg1);

	public static native void jni_SetIndexes(long arg0, int[] arg1);

	public static native void jni_SetNormals(long arg0, double[] arg1);

	public static native void jni_SetTextureCoords(long arg0, double[] arg1);

	public static native void jni_SetVertices(long arg0, double[] arg1);
}
