package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModelNative {
	private ModelNative() {
	}

	public static native boolean jni_AddSkeleton(long arg0, long arg1, String arg2);

	public static native boolean jni_AddSkeleton(long arg0, long arg1, String arg2, double[] arg3);

	public static native void jni_Add(long arg0, double[] arg1, long arg2, long arg3, long[] arg4);

	public static native void jni_Add(long arg0, long arg1, long arg2, long[] arg3);

	public static native boolean jni_BuildLOD(long arg0);

	public static native long jni_Clone(long arg0);

	public static native long[] jni_Decompose(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromOSGB(long arg0, String arg1, boolean arg2);

	public static native boolean jni_FromTINFile(long arg0, String arg1);

	public static native String jni_GetAvailableName(long arg0, String arg1);

	public static native void jni_GetBoundingBox(long arg0, double[] arg1);

	public static native void jni_GetBoundingBox(long arg0, int arg1, int arg2, double[] arg3);

	public static native double jni_GetBoundingSphere(long arg0, int arg1, int arg2, double[] arg3);

	public static native void jni_GetInfo(long arg0, int arg1, int[] arg2);

	public static native int jni_GetLodCount(long arg0);

	public static native long jni_GetMaterial(long arg0, String arg1);

	public static native int jni_GetSkeletonCount(long arg0, int arg1);

	public static native void jni_GetSkeletonInfo(long arg0, int arg1, int arg2, int[] arg3);

	public static native int jni_GetSkeletonTriangle(long arg0, int arg1, int arg2);

	public static native int jni_GetSkeletonVertex(long arg0, int arg1, int arg2);

	public static native long jni_GetSkeleton(long arg0, int arg1, int arg2);

	public static native long jni_GetSkeleton(long arg0, int arg1, int arg2, double[] arg3);

	public static native long jni_GetSkeleton(long arg0, String arg1);

	public static native long jni_GetTexture(long arg0, String arg1);

	public static native boolean jni_IsClosed(long arg0);

	public static native boolean jni_IsEmpty(long arg0);

	public static native long jni_New();

	public static native boolean jni_RemoveLOD(long arg0);

	public static native boolean jni_RemoveSkeleton(long arg0, int arg1, int arg2);

	public static native boolean jni_RemoveSkeleton(long arg0, String arg1);

	public static native boolean jni_SetLODs2(long arg0, long[] arg1, double[] arg2);

	public static native boolean jni_SetLODs(long arg0, long[] arg1);

	public static native void jni_SetMatrix2(long arg0, long arg1);

	public static native void jni_SetMatrix(long arg0, double[] arg1);

	public static native boolean jni_ToOFF(long arg0, String arg1);

	public static native boolean jni_ToOSGB(long arg0, String arg1, boolean arg2);

	public static native boolean jni_ToS3M(long arg0, String arg1);

	public static native void jni_Update(long arg0, long arg1, long arg2, long[] arg3);
}
