package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VersionManagerNative {
	private VersionManagerNative() {
	}

	public static native boolean jni_CheckInheritingRelationByName(long handle, String childVersionName, String ancestorVersionName);

	public static native boolean jni_Commit(long handle, long arg0);

	public static native boolean jni_Create1(long handle, String name, int parentID, String description);

	public static native boolean jni_Create2(long handle, String name, String parentName, String description);

	public static native void jni_DeleteDate(long handle);

	public static native boolean jni_DeleteVersionByID(long handle, int id);

	public static native boolean jni_DeleteVersionByName(long handle, String name);

	public static native void jni_GetCurrentVersion(long handle, int[] intArray, String[] strArray, long[] longArray);

	public static native String jni_GetDateString(long handle);

	public static native long jni_GetReconcileCommonRecordset(long handle, long arg0, long arg1);

	public static native long jni_GetReconcileCurrentRecordset(long handle, long arg0, long arg1);

	public static native long jni_GetReconcileTargetRecordset(long handle, long arg0, long arg1);

	public static native void jni_GetRootVersion(long handle, int[] intArray, String[] strArray, long[] longArray);

	public static native boolean jni_GetVersionByID(long handle, int[] intArray, String[] strArray, long[] longArray, int arg3);

	public static native boolean jni_GetVersionByName(long handle, int[] intArray, String[] strArray, long[] longArray, String name);

	public static native int[] jni_GetVersionsByID(long handle, int id);

	public static native boolean jni_IsExsitVersionID(long handle, int versionID);

	public static native boolean jni_IsExsitVersionName(long handle, String versionName);

	public static native boolean jni_IsSaveNeeded(long handle, long arg0);

	public static native int[] jni_Reconcile(long handle, long arg0, String targetVersionName, int arg2, int[] arg3);

	public static native boolean jni_RegisterDataset(long handle, long arg0);

	public static native boolean jni_SaveVersion(long handle, long arg0);

	public static native boolean jni_SwitchVersionByName(long handle, String name);

	public static native boolean jni_SwitchVersion(long handle, int id);

	public static native boolean jni_TransactConflict(long handle, long arg0, int conflictID, int arg2);

	public static native boolean jni_UnRegisterDataset(long handle, long arg0);

	public static native boolean jni_UpdateVersionInfo(long handle, int id, String newName, String newDescription);
}
