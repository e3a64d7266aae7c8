package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportDataInfosNative.
 */
public class ImportDataInfos extends com.torrerio.data.InternalHandleDisposable {

	public ImportDataInfos() {
	}

	public int getCount() {
		return ImportDataInfosNative.jni_GetCount(getHandle());
	}

	public Object get(int arg0) {
		return ImportDataInfosNative.jni_Get(getHandle(), arg0);
	}
}
