package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FeatureNative {
	private FeatureNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_FeatureDeSerialize(String json, long handle);

	public static native String jni_FeatureSerialize(long handle);

	public static native long jni_FieldsNew(long handle);

	public static native int jni_GetFieldCount(long handle);

	public static native int jni_GetFieldType(long handle, int arg0);

	public static native long jni_GetGeometry(long handle);

	public static native int jni_GetID(long handle);

	public static native int jni_GetIndex(long handle, String name);

	public static native boolean jni_GetValueBoolByIndex(long handle, int arg0, boolean[] arg1);

	public static native byte jni_GetValueByteByIndex(long handle, int arg0, boolean[] arg1);

	public static native String jni_GetValueDateByIndex(long handle, int arg0, boolean[] arg1);

	public static native double jni_GetValueDoubleByIndex(long handle, int arg0, boolean[] arg1);

	public static native float jni_GetValueFloatByIndex(long handle, int arg0, boolean[] arg1);

	public static native int jni_GetValueIntByIndex(long handle, int arg0, boolean[] arg1);

	public static native byte[] jni_GetValueLongBinaryByIndex(long handle, int arg0);

	public static native long jni_GetValueLongByIndex(long handle, int arg0, boolean[] arg1);

	public static native short jni_GetValueShortByIndex(long handle, int arg0, boolean[] arg1);

	public static native String jni_GetValueStringByIndex(long handle, int arg0, boolean[] arg1);

	public static native boolean jni_IsLike(long handle, long arg0);

	public static native long jni_New();
}
