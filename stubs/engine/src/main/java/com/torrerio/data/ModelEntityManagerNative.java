package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModelEntityManagerNative {
	private ModelEntityManagerNative() {
	}

	public static native long jni_AppendModel(long arg0, long arg1);

	public static native long jni_AppendSkeleton(long arg0, long arg1, long arg2, long[] arg3);

	public static native boolean jni_DeleteMaterial(long arg0, String arg1);

	public static native boolean jni_DeleteSkeleton(long arg0, String arg1);

	public static native boolean jni_DeleteTextureData(long arg0, String arg1);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetAvailableName(long arg0, String arg1);

	public static native String[] jni_GetMaterialNames(long arg0);

	public static native long jni_GetMaterial(long arg0, String arg1, long arg2);

	public static native String[] jni_GetSkeletonNames(long arg0);

	public static native long jni_GetSkeleton(long arg0, String arg1, long arg2);

	public static native long jni_GetTextureData(long arg0, String arg1, long arg2);

	public static native String[] jni_GetTextureNames(long arg0);

	public static native boolean jni_IsExisted(long arg0, String arg1);

	public static native long jni_New();

	public static native long jni_New(long arg0);

	public static native void jni_Reset(long arg0, long arg1);

	public static native void jni_Save(long arg0, long arg1);

	public static native void jni_UpdateDataset(long arg0, long arg1);

	public static native long jni_UpdateModel(long arg0, long arg1);

	public static native long jni_UpdateSkeleton(long arg0, long arg1, long arg2, long[] arg3);
}
