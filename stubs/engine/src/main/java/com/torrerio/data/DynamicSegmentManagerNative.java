package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DynamicSegmentManagerNative {
	private DynamicSegmentManagerNative() {
	}

	public static native int jni_GetAllCount(long arg0);

	public static native void jni_GetAllDynamicSegmentInfos(long arg0, long[] arg1);

	public static native int jni_GetCount(long arg0, long arg1);

	public static native void jni_GetDynamicSegmentInfos(long arg0, long arg1, long[] arg2);

	public static native Boolean jni_ProcessDynamicActions(long arg0, int arg1, long arg2, long arg3, Long arg4);

	public static native Boolean jni_ProcessDynamicAddActions(long arg0, int arg1);

	public static native Boolean jni_ProcessDynamicDeleteActions(long arg0, int[] arg1);

	public static native Boolean jni_ProcessDynamicModifyActions1(long arg0, int arg1, long arg2, long arg3, String arg4);

	public static native Boolean jni_ProcessDynamicModifyActions2(long arg0, int arg1, long arg2, long arg3, Double arg4);

	public static native boolean jni_RemoveAllDynamicSegmentInfos(long arg0);

	public static native boolean jni_RemoveDynamicSegmentInfos(long arg0, long arg1);
}
