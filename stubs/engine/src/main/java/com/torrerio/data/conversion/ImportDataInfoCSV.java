package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportDataInfoCSVNative.
 */
public class ImportDataInfoCSV extends com.torrerio.data.InternalHandleDisposable {

	public ImportDataInfoCSV() {
	}

	public com.torrerio.data.FieldInfos getSourceFieldInfos() {
		return ImportDataInfoCSVNative.jni_GetSourceFieldInfos(getHandle());
	}

	public void setTargetFieldInfos(com.torrerio.data.FieldInfos value) {
		ImportDataInfoCSVNative.jni_SetTargetFieldInfos(getHandle(), value);
	}
}
