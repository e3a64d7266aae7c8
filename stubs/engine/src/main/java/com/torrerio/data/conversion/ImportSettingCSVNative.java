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

	public static native void jni_SetFirstRowIsField(long handle, boolean arg0);

	public static native void jni_SetImportEmptyDataset(long handle, boolean arg0);

	public static native void jni_SetImportMode(long handle, ImportMode arg0);

	public static native void jni_SetIndexsAsPoint(long handle, int[] arg0);

	public static native void jni_SetSeparator(long handle, String arg0);

	public static native void jni_SetSpatialIndex(long handle, com.torrerio.data.SpatialIndexInfo arg0);

	public static native void jni_SetTargetDataInfos(long handle, ImportDataInfos arg0);

	public static native void jni_SetTargetDatasetName(long handle, String arg0);

	public static native void jni_SetTargetPrjCoordSys(long handle, com.torrerio.data.PrjCoordSys arg0);
}
