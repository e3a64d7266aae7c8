package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModelNative {
	private ModelNative() {
	}

	public static native boolean jni_AddSkeleton(long handle, long arg0, String name);

	public static native boolean jni_AddSkeleton(long handle, long arg0, String name, double[] matrix);

	public static native void jni_Add(long handle, double[] matrix, long arg1, long arg2, long[] arg3);

	public static native void jni_Add(long handle, long arg0, long arg1, long[] arg2);

	public static native boolean jni_BuildLOD(long handle);

	public static native long jni_Clone(long handle);

	public static native long[] jni_Decompose(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromOSGB(long handle, String filePath, boolean isSimplifiedUvToBaseLevel);

	public static native boolean jni_FromTINFile(long handle, String filePath);

	public static native String jni_GetAvailableName(long handle, String proposedName);

	public static native void jni_GetBoundingBox(long handle, double[] box);

	public static native void jni_GetBoundingBox(long handle, int arg0, int skeletonIndex, double[] box);

	public static native double jni_GetBoundingSphere(long handle, int arg0, int skeletonIndex, double[] dblCenter);

	public static native void jni_GetInfo(long handle, int lodIndex, int[] value);

	public static native int jni_GetLodCount(long handle);

	public static native long jni_GetMaterial(long handle, String materialID);

	public static native int jni_GetSkeletonCount(long handle, int nLodIndex);

	public static native void jni_GetSkeletonInfo(long handle, int arg0, int skeletonIndex, int[] value);

	public static native int jni_GetSkeletonTriangle(long handle, int arg0, int skeletonIndex);

	public static native int jni_GetSkeletonVertex(long handle, int arg0, int skeletonIndex);

	public static native long jni_GetSkeleton(long handle, int arg0, int skeletonIndex);

	public static native long jni_GetSkeleton(long handle, int arg0, int skeletonIndex, double[] matrix);

	public static native long jni_GetSkeleton(long handle, String name);

	public static native long jni_GetTexture(long handle, String textureID);

	public static native boolean jni_IsClosed(long handle);

	public static native boolean jni_IsEmpty(long handle);

	public static native long jni_New();

	public static native boolean jni_RemoveLOD(long handle);

	public static native boolean jni_RemoveSkeleton(long handle, int arg0, int skeletonIndex);

	public static native boolean jni_RemoveSkeleton(long handle, String name);

	public static native boolean jni_SetLODs2(long handle, long[] modelHandles, double[] lodScales);

	public static native boolean jni_SetLODs(long handle, long[] modelHandles);

	public static native void jni_SetMatrix2(long handle, long arg0);

	public static native void jni_SetMatrix(long handle, double[] matrix);

	public static native boolean jni_ToOFF(long handle, String filePath);

	public static native boolean jni_ToOSGB(long handle, String filePath, boolean isSimplifiedUvToBaseLevel);

	public static native boolean jni_ToS3M(long handle, String filePath);

	public static native void jni_Update(long handle, long arg0, long arg1, long[] arg2);
}
