package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportDataInfoCSVNative {
	private ImportDataInfoCSVNative() {
	}

	public static native com.torrerio.data.FieldInfos jni_GetSourceFieldInfos(long arg0);

	public static native void jni_SetTargetFieldInfos(long arg0, com.torrerio.data.FieldInfos arg1);
}
