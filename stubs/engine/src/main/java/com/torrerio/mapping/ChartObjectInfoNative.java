package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartObjectInfoNative {
	private ChartObjectInfoNative() {
	}

	public static native String jni_GetAcronym(long handle);

	public static native String jni_GetAgencyToken(long handle);

	public static native int jni_GetCode(long handle);

	public static native String jni_GetCollectionLongName(long handle);

	public static native double jni_GetDepth(long handle);

	public static native int jni_GetEdgeStyleCount(long handle);

	public static native void jni_GetEdgesStyles(long handle, long[] edgesId, long[] geostyles, boolean[] arg2);

	public static native long jni_GetFeatureID(long handle);

	public static native int jni_GetGeometryType(long handle);

	public static native String jni_GetLocalName(long handle);

	public static native String jni_GetLongName(long handle);

	public static native String jni_GetMasterLongName(long handle);

	public static native String jni_GetName(long handle);

	public static native long[] jni_GetPointStyles(long handle);

	public static native int jni_GetRecordsetID(long handle);

	public static native long[] jni_GetS57Attributes(long handle);

	public static native String jni_GetS57FeatureTypeName(long handle);

	public static native void jni_SetDepth(long handle, double value);

	public static native void jni_SetEdgesStyles(long handle, long[] edgeIds, long[] arg1, boolean[] visibility, int count);

	public static native boolean jni_SetS57AttributeValue(long handle, long chartAttributeInfo);
}
