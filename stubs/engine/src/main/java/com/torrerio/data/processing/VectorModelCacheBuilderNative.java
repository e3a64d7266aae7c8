package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorModelCacheBuilderNative {
	private VectorModelCacheBuilderNative() {
	}

	public static native boolean jni_Build(long arg0, long arg1, boolean arg2);

	public static native boolean jni_Build(long arg0, long arg1, String arg2, boolean arg3);

	public static native void jni_DeleteSelfEventHandle(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromFile(long arg0, String arg1);

	public static native String jni_GetAltitudeField(long arg0);

	public static native void jni_GetBounds(long arg0, double[] arg1);

	public static native String jni_GetCacheName(long arg0);

	public static native int jni_GetCompressType(long arg0);

	public static native String jni_GetFieldNames(long arg0);

	public static native String jni_GetLatitudeField(long arg0);

	public static native int jni_GetLevelWidth(long arg0);

	public static native int jni_GetLevel(long arg0);

	public static native String jni_GetLongitudeField(long arg0);

	public static native String jni_GetModelPathField(long arg0);

	public static native String jni_GetOutputFolder(long arg0);

	public static native String jni_GetRotateXField(long arg0);

	public static native String jni_GetRotateYField(long arg0);

	public static native String jni_GetRotateZField(long arg0);

	public static native String jni_GetScaleXField(long arg0);

	public static native String jni_GetScaleYField(long arg0);

	public static native String jni_GetScaleZField(long arg0);

	public static native int jni_GetStorageType(long arg0);

	public static native long jni_NewSelfEventHandle(com.torrerio.data.processing.VectorModelCacheBuilder arg0);

	public static native long jni_New();

	public static native void jni_SetAltitudeField(long arg0, String arg1);

	public static native void jni_SetCacheName(long arg0, String arg1);

	public static native void jni_SetCompressType(long arg0, int arg1);

	public static native void jni_SetDataset(long arg0, long arg1);

	public static native void jni_SetFieldNames(long arg0, String arg1);

	public static native void jni_SetFieldNames(long arg0, Object arg1);

	public static native void jni_SetLatitudeField(long arg0, String arg1);

	public static native void jni_SetLevelWidth(long arg0, int arg1);

	public static native void jni_SetLevel(long arg0, int arg1);

	public static native void jni_SetLongitudeField(long arg0, String arg1);

	public static native void jni_SetModelPathField(long arg0, String arg1);

	public static native void jni_SetOutputFolder(long arg0, String arg1);

	public static native void jni_SetRotateXField(long arg0, String arg1);

	public static native void jni_SetRotateYField(long arg0, String arg1);

	public static native void jni_SetRotateZField(long arg0, String arg1);

	public static native void jni_SetScaleXField(long arg0, String arg1);

	public static native void jni_SetScaleYField(long arg0, String arg1);

	public static native void jni_SetScaleZField(long arg0, String arg1);

	public static native void jni_SetStorageType(long arg0, int arg1);

	public static native void jni_SetTexMaxLevel(long arg0, int arg1);

	public static native boolean jni_ToFile(long arg0, String arg1);

	public static native void jni_setBounds(long arg0, double arg1, double arg2, double arg3, double arg4);
}
