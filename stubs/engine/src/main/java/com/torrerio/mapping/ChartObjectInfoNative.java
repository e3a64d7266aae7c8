package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartObjectInfoNative {
	private ChartObjectInfoNative() {
	}

	public static native String jni_GetAcronym(long arg0);

	public static native String jni_GetAgencyToken(long arg0);

	public static native int jni_GetCode(long arg0);

	public static native String jni_GetCollectionLongName(long arg0);

	public static native double jni_GetDepth(long arg0);

	public static native int jni_GetEdgeStyleCount(long arg0);

	public static native void jni_GetEdgesStyles(long arg0, long[] arg1, long[] arg2, boolean[] arg3);

	public static native long jni_GetFeatureID(long arg0);

	public static native int jni_GetGeometryType(long arg0);

	public static native String jni_GetLocalName(long arg0);

	public static native String jni_GetLongName(long arg0);

	public static native String jni_GetMasterLongName(long arg0);

	public static native String jni_GetName(long arg0);

	public static native long[] jni_GetPointStyles(long arg0);

	public static native int jni_GetRecordsetID(long arg0);

	public static native long[] jni_GetS57Attributes(long arg0);

	public static native String jni_GetS57FeatureTypeName(long arg0);

	public static native void jni_SetDepth(long arg0, double arg1);

	public static native void jni_SetEdgesStyles(long arg0, long[] arg1, long[] arg2, boolean[] arg3, int arg4);

	public static native boolean jni_SetS57AttributeValue(long arg0, long arg1);
}
