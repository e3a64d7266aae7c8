package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LineSettingNative {
	private LineSettingNative() {
	}

	public static native void jni_SetAliasField(long handle, String value);

	public static native void jni_SetDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetFirstTimeField(long handle, String value);

	public static native void jni_SetIntervalField(long handle, String value);

	public static native void jni_SetLastTimeField(long handle, String value);

	public static native void jni_SetLengthField(long handle, String value);

	public static native void jni_SetLineIDField(long handle, String value);

	public static native void jni_SetLineTypeField(long handle, String value);

	public static native void jni_SetNameField(long handle, String value);

	public static native void jni_SetSpeedField(long handle, String value);
}
