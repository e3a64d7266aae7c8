package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModelNative {
	private ModelNative() {
	}

	public static native boolean jni_AddSkeleton(long handle, long arg0, String arg1);

	public static native boolean jni_AddSkeleton(long handle, long arg0, String arg1, double[] arg2);

	public static native void jni_Add(long handle, double[] arg0, long arg1, long arg2, long[] arg3);

	public static native void jni_Add(long handle, long arg0, long arg1, long[] arg2);

	public static native boolean jni_BuildLOD(long handle);

	public static native long jni_Clone(long handle);

	public static native long[] jni_Decompose(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromOSGB(long handle, String arg0, boolean arg1);

	public static native boolean jni_FromTINFile(long handle, String arg0);

	public static native String jni_GetAvailableName(long handle, String arg0);

	public static native void jni_GetBoundingBox(long handle, double[] arg0);

	public static native void jni_GetBoundingBox(long handle, int arg0, int arg1, double[] arg2);

	public static native double jni_GetBoundingSphere(long handle, int arg0, int arg1, double[] arg2);

	public static native void jni_GetInfo(long handle, int arg0, int[] arg1);

	public static native int jni_GetLodCount(long handle);

	public static native long jni_GetMaterial(long handle, String arg0);

	public static native int jni_GetSkeletonCount(long handle, int arg0);

	public static native void jni_GetSkeletonInfo(long handle, int arg0, int arg1, int[] arg2);

	public static native int jni_GetSkeletonTriangle(long handle, int arg0, int arg1);

	public static native int jni_GetSkeletonVertex(long handle, int arg0, int arg1);

	public static native long jni_GetSkeleton(long handle, int arg0, int arg1);

	public static native long jni_GetSkeleton(long handle, int arg0, int arg1, double[] arg2);

	public static native long jni_GetSkeleton(long handle, String arg0);

	public static native long jni_GetTexture(long handle, String arg0);

	public static native boolean jni_IsClosed(long handle);

	public static native boolean jni_IsEmpty(long handle);

	public static native long jni_New();

	public static native boolean jni_RemoveLOD(long handle);

	public static native boolean jni_RemoveSkeleton(long handle, int arg0, int arg1);

	public static native boolean jni_RemoveSkeleton(long handle, String arg0);

	public static native boolean jni_SetLODs2(long handle, long[] arg0, double[] arg1);

	public static native boolean jni_SetLODs(long handle, long[] arg0);

	public static native void jni_SetMatrix2(long handle, long arg0);

	public static native void jni_SetMatrix(long handle, double[] arg0);

	public static native boolean jni_ToOFF(long handle, String arg0);

	public static native boolean jni_ToOSGB(long handle, String arg0, boolean arg1);

	public static native boolean jni_ToS3M(long handle, String arg0);

	public static native void jni_Update(long handle, long arg0, long arg1, long[] arg2);
}
