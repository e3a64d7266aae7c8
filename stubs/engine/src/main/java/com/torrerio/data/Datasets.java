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

	private transient java.util.Vector<com.torrerio.data.DatasetCreatedListener> m_createdListeners = new java.util.Vector<com.torrerio.data.DatasetCreatedListener>();

	public synchronized void addCreatedListener(com.torrerio.data.DatasetCreatedListener arg0) {
		if (!m_createdListeners.contains(arg0)) {
			m_createdListeners.add(arg0);
		}
	}

	private transient java.util.Vector<com.torrerio.data.DatasetDeletedAllListener> m_deletedAllListeners = new java.util.Vector<com.torrerio.data.DatasetDeletedAllListener>();

	public synchronized void addDeletedAllListener(com.torrerio.data.DatasetDeletedAllListener arg0) {
		if (!m_deletedAllListeners.contains(arg0)) {
			m_deletedAllListeners.add(arg0);
		}
	}

	private transient java.util.Vector<com.torrerio.data.DatasetDeletedListener> m_deletedListeners = new java.util.Vector<com.torrerio.data.DatasetDeletedListener>();

	public synchronized void addDeletedListener(com.torrerio.data.DatasetDeletedListener arg0) {
		if (!m_deletedListeners.contains(arg0)) {
			m_deletedListeners.add(arg0);
		}
	}

	private transient java.util.Vector<com.torrerio.data.DatasetRenamedListener> m_renamedListeners = new java.util.Vector<com.torrerio.data.DatasetRenamedListener>();

	public synchronized void addRenamedListener(com.torrerio.data.DatasetRenamedListener arg0) {
		if (!m_renamedListeners.contains(arg0)) {
			m_renamedListeners.add(arg0);
		}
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

	public synchronized void removeCreatedListener(com.torrerio.data.DatasetCreatedListener arg0) {
		m_createdListeners.remove(arg0);
	}

	public void rename(String arg0, String arg1) {
		DatasetsNative.jni_Rename(getHandle(), arg0, arg1);
	}
}
