package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressSearchSettingNative {
	private AddressSearchSettingNative() {
	}

	public static native void jni_SetLocationReturn(long handle, boolean value);

	public static native void jni_SetLowestGroupName(long handle, String value);

	public static native void jni_SetMaxResultCount(long handle, int value);

	public static native void jni_SetSearchDirectory(long handle, String value);

	public static native void jni_SetSecondaryGroupName(long handle, String value);

	public static native void jni_SetTopGroupName(long handle, String value);
}
