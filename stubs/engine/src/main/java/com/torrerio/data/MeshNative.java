package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MeshNative {
	private MeshNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetColorsCount(long handle);

	public static native void jni_GetColors(long handle, int[] colorParts);

	public static native int jni_GetIndexesCount(long handle);

	public static native void jni_GetIndexes(long handle, int[] indexes);

	public static native int jni_GetNormalsCount(long handle);

	public static native void jni_GetNormals(long handle, double[] normals);

	public static native int jni_GetTextureCoordsCount(long handle);

	public static native void jni_GetTextureCoords(long handle, double[] textureCoords);

	public static native int jni_GetVerticesCount(long handle);

	public static native void jni_GetVertices(long handle, double[] arg0);

	public static native long jni_New();

	public static native void jni_SetColors(long handle, int[] colorParts);

	public static native void jni_SetIndexes(long handle, int[] indexes);

	public static native void jni_SetNormals(long handle, double[] normals);

	public static native void jni_SetTextureCoords(long handle, double[] textureCoords);

	public static native void jni_SetVertices(long handle, double[] vertices);
}
