package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DynamicSegmentInfoNative {
	private DynamicSegmentInfoNative() {
	}

	public static native String jni_GetEventResultDatasetName(long arg0);

	public static native String jni_GetEventTableDatasetName(long arg0);

	public static native String jni_GetRouteDatasetName(long arg0);

	public static native long jni_QueryEventResult(long arg0, long arg1, long arg2, long arg3, long arg4, int[] arg5);

	public static native long jni_QueryEventTable(long arg0, long arg1, long arg2, long arg3, long arg4, int[] arg5);

	public static native long jni_QueryRoute(long arg0, long arg1, long arg2, long arg3, long arg4, int[] arg5);
}
