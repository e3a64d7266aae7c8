package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VersionManagerNative {
	private VersionManagerNative() {
	}

	public static native boolean jni_CheckInheritingRelationByName(long arg0, String arg1, String arg2);

	public static native boolean jni_Commit(long arg0, long arg1);

	public static native boolean jni_Create1(long arg0, String arg1, int arg2, String arg3);

	public static native boolean jni_Create2(long arg0, String arg1, String arg2, String arg3);

	public static native void jni_DeleteDate(long arg0);

	public static native boolean jni_DeleteVersionByID(long arg0, int arg1);

	public static native boolean jni_DeleteVersionByName(long arg0, String arg1);

	public static native void jni_GetCurrentVersion(long arg0, int[] arg1, String[] arg2, long[] arg3);

	public static native String jni_GetDateString(long arg0);

	public static native long jni_GetReconcileCommonRecordset(long arg0, long arg1, long arg2);

	public static native long jni_GetReconcileCurrentRecordset(long arg0, long arg1, long arg2);

	public static native long jni_GetReconcileTargetRecordset(long arg0, long arg1, long arg2);

	public static native void jni_GetRootVersion(long arg0, int[] arg1, String[] arg2, long[] arg3);

	public static native boolean jni_GetVersionByID(long arg0, int[] arg1, String[] arg2, long[] arg3, int arg4);

	public static native boolean jni_GetVersionByName(long arg0, int[] arg1, String[] arg2, long[] arg3, String arg4);

	public static native int[] jni_GetVersionsByID(long arg0, int arg1);

	public static native boolean jni_IsExsitVersionID(long arg0, int arg1);

	public static native boolean jni_IsExsitVersionName(long arg0, String arg1);

	public static native boolean jni_IsSaveNeeded(long arg0, long arg1);

	public static native int[] jni_Reconcile(long arg0, long arg1, String arg2, int arg3, int[] arg4);

	public static native boolean jni_RegisterDataset(long arg0, long arg1);

	public static native boolean jni_SaveVersion(long arg0, long arg1);

	public static native boolean jni_SwitchVersionByName(long arg0, String arg1);

	public static native boolean jni_SwitchVersion(long arg0, int arg1);

	public static native boolean jni_TransactConflict(long arg0, long arg1, int arg2, int arg3);

	public static native boolean jni_UnRegisterDataset(long arg0, long arg1);

	public static native boolean jni_UpdateVersionInfo(long arg0, int arg1, String arg2, String arg3);
}
