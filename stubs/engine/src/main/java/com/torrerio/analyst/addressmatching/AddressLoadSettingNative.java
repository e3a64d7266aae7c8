package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressLoadSettingNative {
	private AddressLoadSettingNative() {
	}

	public static native void jni_AddDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_AddIndexField(long arg0, String arg1);

	public static native void jni_SetBINDistance(long arg0, double arg1);

	public static native void jni_SetDictionaryFile(long arg0, String arg1);

	public static native void jni_SetLoadDirectory(long arg0, String arg1);

	public static native void jni_SetLoadPoint(long arg0, boolean arg1);

	public static native void jni_SetLowestGroupField(long arg0, String arg1);

	public static native void jni_SetSecondaryGroupField(long arg0, String arg1);

	public static native void jni_SetTopGroupField(long arg0, String arg1);

	public static native void jni_SetTraditional(long arg0, boolean arg1);
}
