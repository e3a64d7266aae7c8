package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressLoadSettingNative {
	private AddressLoadSettingNative() {
	}

	public static native void jni_AddDataset(long handle, com.torrerio.data.DatasetVector arg0);

	public static native void jni_AddIndexField(long handle, String indexField);

	public static native void jni_SetBINDistance(long handle, double value);

	public static native void jni_SetDictionaryFile(long handle, String value);

	public static native void jni_SetLoadDirectory(long handle, String value);

	public static native void jni_SetLoadPoint(long handle, boolean value);

	public static native void jni_SetLowestGroupField(long handle, String value);

	public static native void jni_SetSecondaryGroupField(long handle, String value);

	public static native void jni_SetTopGroupField(long handle, String value);

	public static native void jni_SetTraditional(long handle, boolean value);
}
