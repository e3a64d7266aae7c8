package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RelationSettingNative {
	private RelationSettingNative() {
	}

	public static native void jni_SetDatasetNetwork(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetDatasetPath(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetEdgeIDField(long arg0, String arg1);

	public static native void jni_SetExitIDField(long arg0, String arg1);

	public static native void jni_SetExitNameCField(long arg0, String arg1);

	public static native void jni_SetExitNamePYField(long arg0, String arg1);

	public static native void jni_SetFNodeIDField(long arg0, String arg1);

	public static native void jni_SetLineIDField(long arg0, String arg1);

	public static native void jni_SetNodeIDField(long arg0, String arg1);

	public static native void jni_SetSerialNumField(long arg0, String arg1);

	public static native void jni_SetStationIDField(long arg0, String arg1);

	public static native void jni_SetStopIDField(long arg0, String arg1);

	public static native void jni_SetTNodeIDField(long arg0, String arg1);
}
