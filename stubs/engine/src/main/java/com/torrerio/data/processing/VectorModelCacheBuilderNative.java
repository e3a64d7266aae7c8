package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorModelCacheBuilderNative {
	private VectorModelCacheBuilderNative() {
	}

	public static native boolean jni_Build(long handle, long selfEventHandle, boolean arg1);

	public static native boolean jni_Build(long handle, long selfEventHandle, String password, boolean arg2);

	public static native void jni_DeleteSelfEventHandle(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromFile(long handle, String fileName);

	public static native String jni_GetAltitudeField(long handle);

	public static native void jni_GetBounds(long handle, double[] rect);

	public static native String jni_GetCacheName(long handle);

	public static native int jni_GetCompressType(long handle);

	public static native String jni_GetFieldNames(long handle);

	public static native String jni_GetLatitudeField(long handle);

	public static native int jni_GetLevelWidth(long handle);

	public static native int jni_GetLevel(long handle);

	public static native String jni_GetLongitudeField(long handle);

	public static native String jni_GetModelPathField(long handle);

	public static native String jni_GetOutputFolder(long handle);

	public static native String jni_GetRotateXField(long handle);

	public static native String jni_GetRotateYField(long handle);

	public static native String jni_GetRotateZField(long handle);

	public static native String jni_GetScaleXField(long handle);

	public static native String jni_GetScaleYField(long handle);

	public static native String jni_GetScaleZField(long handle);

	public static native int jni_GetStorageType(long handle);

	public static native long jni_NewSelfEventHandle(VectorModelCacheBuilder arg0);

	public static native long jni_New();

	public static native void jni_SetAltitudeField(long handle, String altitudeField);

	public static native void jni_SetCacheName(long handle, String cacheName);

	public static native void jni_SetCompressType(long handle, int arg0);

	public static native void jni_SetDataset(long handle, long datasetHandle);

	public static native void jni_SetFieldNames(long handle, String arg0);

	public static native void jni_SetFieldNames(long handle, Object arg0);

	public static native void jni_SetLatitudeField(long handle, String latitudeField);

	public static native void jni_SetLevelWidth(long handle, int updateSize);

	public static native void jni_SetLevel(long handle, int level);

	public static native void jni_SetLongitudeField(long handle, String longitudeField);

	public static native void jni_SetModelPathField(long handle, String modelPathField);

	public static native void jni_SetOutputFolder(long handle, String outputFolder);

	public static native void jni_SetRotateXField(long handle, String rotateXField);

	public static native void jni_SetRotateYField(long handle, String rotateYField);

	public static native void jni_SetRotateZField(long handle, String rotateZField);

	public static native void jni_SetScaleXField(long handle, String scaleXField);

	public static native void jni_SetScaleYField(long handle, String scaleYField);

	public static native void jni_SetScaleZField(long handle, String scaleZField);

	public static native void jni_SetStorageType(long handle, int arg0);

	public static native void jni_SetTexMaxLevel(long handle, int texMaxLevel);

	public static native boolean jni_ToFile(long handle, String fileName);

	public static native void jni_setBounds(long handle, double left, double bottom, double right, double top);
}
