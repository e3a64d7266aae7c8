package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportSettingCSVNative {
	private ImportSettingCSVNative() {
	}

	public static native com.torrerio.data.conversion.ImportDataInfos jni_GetTargetDataInfos(long arg0, String arg1);

	public static native long jni_New(String arg0, com.torrerio.data.Datasource arg1);

	public static native void jni_SetFirstRowIsField(long arg0, boolean arg1);

	public static native void jni_SetImportEmptyDataset(long arg0, boolean arg1);

	public static native void jni_SetImportMode(long arg0, com.torrerio.data.conversion.ImportMode arg1);

	public static native void jni_SetIndexsAsPoint(long arg0, int[] arg1);

	public static native void jni_SetSeparator(long arg0, String arg1);

	public static native void jni_SetSpatialIndex(long arg0, com.torrerio.data.SpatialIndexInfo arg1);

	public static native void jni_SetTargetDataInfos(long arg0, com.torrerio.data.conversion.ImportDataInfos arg1);

	public static native void jni_SetTargetDatasetName(long arg0, String arg1);

	public static native void jni_SetTargetPrjCoordSys(long arg0, com.torrerio.data.PrjCoordSys arg1);
}
