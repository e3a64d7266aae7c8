package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class StopSettingNative {
	private StopSettingNative() {
	}

	public static native void jni_SetAliasField(long handle, String value);

	public static native void jni_SetDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetNameField(long handle, String value);

	public static native void jni_SetStopIDField(long handle, String value);
}
