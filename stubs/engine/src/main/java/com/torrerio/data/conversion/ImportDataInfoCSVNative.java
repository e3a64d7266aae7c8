package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportDataInfoCSVNative {
	private ImportDataInfoCSVNative() {
	}

	public static native com.torrerio.data.FieldInfos jni_GetSourceFieldInfos(long handle);

	public static native void jni_SetTargetFieldInfos(long handle, com.torrerio.data.FieldInfos value);
}
