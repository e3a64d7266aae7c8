package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportSettingCSVNative.
 */
public class ImportSettingCSV extends com.torrerio.data.InternalHandleDisposable {

	public ImportSettingCSV() {
	}

	public ImportSettingCSV(String arg0, com.torrerio.data.Datasource arg1) {
		setHandle(ImportSettingCSVNative.jni_New(arg0, arg1), true);
	}

	public com.torrerio.data.conversion.ImportDataInfos getTargetDataInfos(String arg0) {
		return ImportSettingCSVNative.jni_GetTargetDataInfos(getHandle(), arg0);
	}

	public void setFirstRowIsField(boolean arg0) {
		ImportSettingCSVNative.jni_SetFirstRowIsField(getHandle(), arg0);
	}

	public void setImportEmptyDataset(boolean arg0) {
		ImportSettingCSVNative.jni_SetImportEmptyDataset(getHandle(), arg0);
	}

	public void setImportMode(com.torrerio.data.conversion.ImportMode arg0) {
		ImportSettingCSVNative.jni_SetImportMode(getHandle(), arg0);
	}

	public void setIndexsAsPoint(int[] arg0) {
		ImportSettingCSVNative.jni_SetIndexsAsPoint(getHandle(), arg0);
	}

	public void setSeparator(String arg0) {
		ImportSettingCSVNative.jni_SetSeparator(getHandle(), arg0);
	}

	public void setSpatialIndex(com.torrerio.data.SpatialIndexInfo arg0) {
		ImportSettingCSVNative.jni_SetSpatialIndex(getHandle(), arg0);
	}

	public void setTargetDataInfos(com.torrerio.data.conversion.ImportDataInfos arg0) {
		ImportSettingCSVNative.jni_SetTargetDataInfos(getHandle(), arg0);
	}

	public void setTargetDatasetName(String arg0) {
		ImportSettingCSVNative.jni_SetTargetDatasetName(getHandle(), arg0);
	}

	public void setTargetPrjCoordSys(com.torrerio.data.PrjCoordSys arg0) {
		ImportSettingCSVNative.jni_SetTargetPrjCoordSys(getHandle(), arg0);
	}
}
