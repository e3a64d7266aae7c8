package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class StopSettingNative {
	private StopSettingNative() {
	}

	public static native void jni_SetAliasField(long arg0, String arg1);

	public static native void jni_SetDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetNameField(long arg0, String arg1);

	public static native void jni_SetStopIDField(long arg0, String arg1);
}
