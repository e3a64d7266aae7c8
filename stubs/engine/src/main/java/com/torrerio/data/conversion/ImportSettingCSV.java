package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportSettingCSVNative.
 */
public class ImportSettingCSV extends ImportSetting {

	public ImportSettingCSV() {
	}

	public ImportSettingCSV(String arg0, com.torrerio.data.Datasource arg1) {
		setHandle(ImportSettingCSVNative.jni_New(arg0, arg1), true);
	}

	public ImportDataInfos getTargetDataInfos(String arg0) {
		return ImportSettingCSVNative.jni_GetTargetDataInfos(getHandle(), arg0);
	}

	public void setFirstRowIsField(boolean value) {
		ImportSettingCSVNative.jni_SetFirstRowIsField(getHandle(), value);
	}

	public void setImportEmptyDataset(boolean value) {
		ImportSettingCSVNative.jni_SetImportEmptyDataset(getHandle(), value);
	}

	public void setImportMode(ImportMode value) {
		ImportSettingCSVNative.jni_SetImportMode(getHandle(), value);
	}

	public void setIndexsAsPoint(int[] value) {
		ImportSettingCSVNative.jni_SetIndexsAsPoint(getHandle(), value);
	}

	public void setSeparator(String value) {
		ImportSettingCSVNative.jni_SetSeparator(getHandle(), value);
	}

	public void setSpatialIndex(com.torrerio.data.SpatialIndexInfo value) {
		ImportSettingCSVNative.jni_SetSpatialIndex(getHandle(), value);
	}

	public void setTargetDataInfos(ImportDataInfos value) {
		ImportSettingCSVNative.jni_SetTargetDataInfos(getHandle(), value);
	}

	public void setTargetDatasetName(String value) {
		ImportSettingCSVNative.jni_SetTargetDatasetName(getHandle(), value);
	}

	public void setTargetPrjCoordSys(com.torrerio.data.PrjCoordSys value) {
		ImportSettingCSVNative.jni_SetTargetPrjCoordSys(getHandle(), value);
	}
}
