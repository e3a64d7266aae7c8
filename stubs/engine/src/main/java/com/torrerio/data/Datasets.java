package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasetsNative.
 */
public class Datasets extends com.torrerio.data.InternalHandleDisposable {

	public Datasets() {
	}

	protected static void add(com.torrerio.data.Datasets arg0, com.torrerio.data.DatasetImage arg1) {
		DatasetsNative.jni_Add(arg0, arg1);
	}

	public void add(com.torrerio.data.Dataset arg0) {
		DatasetsNative.jni_Add(getHandle(), arg0);
	}

	public static void add(com.torrerio.data.Datasets arg0, com.torrerio.data.DatasetVector arg1) {
		DatasetsNative.jni_Add(arg0, arg1);
	}

	public boolean contains(String arg0) {
		return DatasetsNative.jni_Contains(getHandle(), arg0);
	}

	public com.torrerio.data.DatasetMosaic createDatasetMosaic(String arg0, com.torrerio.data.PrjCoordSys arg1) {
		return DatasetsNative.jni_CreateDatasetMosaic(getHandle(), arg0, arg1);
	}

	public com.torrerio.data.DatasetVector createFromTemplate(String arg0, com.torrerio.data.DatasetVector arg1) {
		return DatasetsNative.jni_CreateFromTemplate(getHandle(), arg0, arg1);
	}

	public com.torrerio.data.DatasetVector create(com.torrerio.data.DatasetVectorInfo arg0) {
		return DatasetsNative.jni_Create(getHandle(), arg0);
	}

	public void delete(String arg0) {
		DatasetsNative.jni_Delete(getHandle(), arg0);
	}

	public String getAvailableDatasetName(String arg0) {
		return DatasetsNative.jni_GetAvailableDatasetName(getHandle(), arg0);
	}

	public int getCount() {
		return DatasetsNative.jni_GetCount(getHandle());
	}

	public com.torrerio.data.Dataset getDatasetByTableName(String arg0) {
		return DatasetsNative.jni_GetDatasetByTableName(getHandle(), arg0);
	}

	public com.torrerio.data.Dataset get(int arg0) {
		return DatasetsNative.jni_Get(getHandle(), arg0);
	}

	public com.torrerio.data.Dataset get(String arg0) {
		return DatasetsNative.jni_Get(getHandle(), arg0);
	}

	public boolean isAvailableDatasetName(String arg0) {
		return DatasetsNative.jni_IsAvailableDatasetName(getHandle(), arg0);
	}

	public void refresh() {
		DatasetsNative.jni_Refresh(getHandle());
	}

	public void rename(String arg0, String arg1) {
		DatasetsNative.jni_Rename(getHandle(), arg0, arg1);
	}
}
