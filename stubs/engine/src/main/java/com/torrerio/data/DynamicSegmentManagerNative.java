package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DynamicSegmentManagerNative {
	private DynamicSegmentManagerNative() {
	}

	public static native int jni_GetAllCount(long handle);

	public static native void jni_GetAllDynamicSegmentInfos(long handle, long[] pLongArray);

	public static native int jni_GetCount(long handle, long arg0);

	public static native void jni_GetDynamicSegmentInfos(long handle, long arg0, long[] pLongArray);

	public static native Boolean jni_ProcessDynamicActions(long handle, int nID, long arg1, long arg2, Long arg3);

	public static native Boolean jni_ProcessDynamicAddActions(long handle, int nID);

	public static native Boolean jni_ProcessDynamicDeleteActions(long handle, int[] nIDs);

	public static native Boolean jni_ProcessDynamicModifyActions1(long handle, int nID, long arg1, long arg2, String arg3);

	public static native Boolean jni_ProcessDynamicModifyActions2(long handle, int nID, long arg1, long arg2, Double arg3);

	public static native boolean jni_RemoveAllDynamicSegmentInfos(long handle);

	public static native boolean jni_RemoveDynamicSegmentInfos(long handle, long arg0);
}
