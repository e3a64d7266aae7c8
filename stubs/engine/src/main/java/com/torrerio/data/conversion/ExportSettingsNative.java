package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ExportSettingsNative {
	private ExportSettingsNative() {
	}

	public static native void jni_Add(long handle, ExportSetting arg0);
}
