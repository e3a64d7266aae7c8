package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModelEntityManagerNative {
	private ModelEntityManagerNative() {
	}

	public static native long jni_AppendModel(long handle, long arg0);

	public static native long jni_AppendSkeleton(long handle, long arg0, long arg1, long[] lTexArr);

	public static native boolean jni_DeleteMaterial(long handle, String name);

	public static native boolean jni_DeleteSkeleton(long handle, String name);

	public static native boolean jni_DeleteTextureData(long handle, String name);

	public static native void jni_Delete(long handle);

	public static native String jni_GetAvailableName(long handle, String prefix);

	public static native String[] jni_GetMaterialNames(long handle);

	public static native long jni_GetMaterial(long handle, String name, long datasetHandle);

	public static native String[] jni_GetSkeletonNames(long handle);

	public static native long jni_GetSkeleton(long handle, String name, long datasetHandle);

	public static native long jni_GetTextureData(long handle, String name, long datasetHandle);

	public static native String[] jni_GetTextureNames(long handle);

	public static native boolean jni_IsExisted(long handle, String name);

	public static native long jni_New();

	public static native long jni_New(long handle);

	public static native void jni_Reset(long handle, long arg0);

	public static native void jni_Save(long handle, long arg0);

	public static native void jni_UpdateDataset(long handle, long arg0);

	public static native long jni_UpdateModel(long handle, long arg0);

	public static native long jni_UpdateSkeleton(long handle, long arg0, long lMat, long[] lTexArr);
}
