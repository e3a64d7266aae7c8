package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportSettingSHPNative {
	private ImportSettingSHPNative() {
	}

	public static native long jni_New(String arg0, com.torrerio.data.Datasource arg1);

	public static native void jni_SetImportEmptyDataset(long handle, boolean value);

	public static native void jni_SetImportMode(long handle, ImportMode value);

	public static native void jni_SetTargetDatasetName(long handle, String value);
}
