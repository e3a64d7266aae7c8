package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WorkspaceNative {
	private WorkspaceNative() {
	}

	public static native void jni_Close(long arg0);

	public static native boolean jni_Create(long arg0, com.torrerio.data.WorkspaceConnectionInfo arg1);

	public static native String jni_GetCaption(long arg0);

	public static native com.torrerio.data.WorkspaceConnectionInfo jni_GetConnectionInfo(long arg0);

	public static native com.torrerio.data.Datasources jni_GetDatasources(long arg0);

	public static native String jni_GetDescription(long arg0);

	public static native String jni_GetDesktopInfo(long arg0);

	public static native java.util.Date jni_GetLastUpdateTime(long arg0);

	public static native com.torrerio.data.Maps jni_GetMaps(long arg0);

	public static native com.torrerio.data.Resources jni_GetResources(long arg0);

	public static native com.torrerio.data.Scenes jni_GetScenes(long arg0);

	public static native com.torrerio.data.WorkspaceType jni_GetType(long arg0);

	public static native boolean jni_Open(long arg0, com.torrerio.data.WorkspaceConnectionInfo arg1);

	public static native boolean jni_SaveAs(long arg0, com.torrerio.data.WorkspaceConnectionInfo arg1);

	public static native boolean jni_Save(long arg0);

	public static native void jni_SetCaption(long arg0, Object arg1);

	public static native void jni_SetDescription(long arg0, Object arg1);
}
