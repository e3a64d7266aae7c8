package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FeatureNative {
	private FeatureNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_FeatureDeSerialize(String arg0, long arg1);

	public static native String jni_FeatureSerialize(long arg0);

	public static native long jni_FieldsNew(long arg0);

	public static native int jni_GetFieldCount(long arg0);

	public static native int jni_GetFieldType(long arg0, int arg1);

	public static native long jni_GetGeometry(long arg0);

	public static native int jni_GetID(long arg0);

	public static native int jni_GetIndex(long arg0, String arg1);

	public static native boolean jni_GetValueBoolByIndex(long arg0, int arg1, boolean[] arg2);

	public static native byte jni_GetValueByteByIndex(long arg0, int arg1, boolean[] arg2);

	public static native String jni_GetValueDateByIndex(long arg0, int arg1, boolean[] arg2);

	public static native double jni_GetValueDoubleByIndex(long arg0, int arg1, boolean[] arg2);

	public static native float jni_GetValueFloatByIndex(long arg0, int arg1, boolean[] arg2);

	public static native int jni_GetValueIntByIndex(long arg0, int arg1, boolean[] arg2);

	public static native byte[] jni_GetValueLongBinaryByIndex(long arg0, int arg1);

	public static native long jni_GetValueLongByIndex(long arg0, int arg1, boolean[] arg2);

	public static native short jni_GetValueShortByIndex(long arg0, int arg1, boolean[] arg2);

	public static native String jni_GetValueStringByIndex(long arg0, int arg1, boolean[] arg2);

	public static native boolean jni_IsLike(long arg0);

	public static native long jni_New();
}
