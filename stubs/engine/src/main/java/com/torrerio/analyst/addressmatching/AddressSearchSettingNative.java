package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressSearchSettingNative {
	private AddressSearchSettingNative() {
	}

	public static native void jni_SetLocationReturn(long arg0, boolean arg1);

	public static native void jni_SetLowestGroupName(long arg0, String arg1);

	public static native void jni_SetMaxResultCount(long arg0, int arg1);

	public static native void jni_SetSearchDirectory(long arg0, String arg1);

	public static native void jni_SetSecondaryGroupName(long arg0, String arg1);

	public static native void jni_SetTopGroupName(long arg0, String arg1);
}
