package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WorkspaceNative {
	private WorkspaceNative() {
	}

	public static native void jni_Close(long handle);

	public static native boolean jni_Create(long handle, WorkspaceConnectionInfo arg0);

	public static native String jni_GetCaption(long handle);

	public static native WorkspaceConnectionInfo jni_GetConnectionInfo(long handle);

	public static native Datasources jni_GetDatasources(long handle);

	public static native String jni_GetDescription(long handle);

	public static native String jni_GetDesktopInfo(long handle);

	public static native java.util.Date jni_GetLastUpdateTime(long handle);

	public static native Maps jni_GetMaps(long handle);

	public static native Resources jni_GetResources(long handle);

	public static native Scenes jni_GetScenes(long handle);

	public static native WorkspaceType jni_GetType(long handle);

	public static native boolean jni_Open(long handle, WorkspaceConnectionInfo arg0);

	public static native boolean jni_SaveAs(long handle, WorkspaceConnectionInfo arg0);

	public static native boolean jni_Save(long handle);

	public static native void jni_SetCaption(long handle, Object value);

	public static native void jni_SetDescription(long handle, Object value);
}
