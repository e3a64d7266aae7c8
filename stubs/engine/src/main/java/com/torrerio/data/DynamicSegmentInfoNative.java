package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DynamicSegmentInfoNative {
	private DynamicSegmentInfoNative() {
	}

	public static native String jni_GetEventResultDatasetName(long handle);

	public static native String jni_GetEventTableDatasetName(long handle);

	public static native String jni_GetRouteDatasetName(long handle);

	public static native long jni_QueryEventResult(long handle, long arg0, long arg1, long arg2, long arg3, int[] srcDynamicIDs);

	public static native long jni_QueryEventTable(long handle, long arg0, long arg1, long arg2, long arg3, int[] srcDynamicIDs);

	public static native long jni_QueryRoute(long handle, long arg0, long arg1, long arg2, long arg3, int[] srcDynamicIDs);
}
