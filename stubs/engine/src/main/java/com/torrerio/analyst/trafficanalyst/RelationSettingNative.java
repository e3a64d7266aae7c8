package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RelationSettingNative {
	private RelationSettingNative() {
	}

	public static native void jni_SetDatasetNetwork(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetDatasetPath(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetEdgeIDField(long handle, String value);

	public static native void jni_SetExitIDField(long handle, String value);

	public static native void jni_SetExitNameCField(long handle, String value);

	public static native void jni_SetExitNamePYField(long handle, String value);

	public static native void jni_SetFNodeIDField(long handle, String value);

	public static native void jni_SetLineIDField(long handle, String value);

	public static native void jni_SetNodeIDField(long handle, String value);

	public static native void jni_SetSerialNumField(long handle, String value);

	public static native void jni_SetStationIDField(long handle, String value);

	public static native void jni_SetStopIDField(long handle, String value);

	public static native void jni_SetTNodeIDField(long handle, String value);
}
