package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportSettingCSVNative {
	private ImportSettingCSVNative() {
	}

	public static native ImportDataInfos jni_GetTargetDataInfos(long handle, String arg0);

	public static native long jni_New(String arg0, com.torrerio.data.Datasource arg1);

	public static native void jni_SetFirstRowIsField(long handle, boolean value);

	public static native void jni_SetImportEmptyDataset(long handle, boolean value);

	public static native void jni_SetImportMode(long handle, ImportMode value);

	public static native void jni_SetIndexsAsPoint(long handle, int[] value);

	public static native void jni_SetSeparator(long handle, String value);

	public static native void jni_SetSpatialIndex(long handle, com.torrerio.data.SpatialIndexInfo value);

	public static native void jni_SetTargetDataInfos(long handle, ImportDataInfos value);

	public static native void jni_SetTargetDatasetName(long handle, String value);

	public static native void jni_SetTargetPrjCoordSys(long handle, com.torrerio.data.PrjCoordSys value);
}
