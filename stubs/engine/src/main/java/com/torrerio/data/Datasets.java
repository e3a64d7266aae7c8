package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasetsNative.
 */
public class Datasets extends InternalHandleDisposable {

	public Datasets() {
	}

	protected static void add(Datasets arg0, DatasetImage arg1) {
		DatasetsNative.jni_Add(arg0, arg1);
	}

	private transient java.util.Vector<DatasetCreatedListener> m_createdListeners = new java.util.Vector<DatasetCreatedListener>();

	public synchronized void addCreatedListener(DatasetCreatedListener arg0) {
		if (!m_createdListeners.contains(arg0)) {
			m_createdListeners.add(arg0);
		}
	}

	private transient java.util.Vector<DatasetDeletedAllListener> m_deletedAllListeners = new java.util.Vector<DatasetDeletedAllListener>();

	public synchronized void addDeletedAllListener(DatasetDeletedAllListener arg0) {
		if (!m_deletedAllListeners.contains(arg0)) {
			m_deletedAllListeners.add(arg0);
		}
	}

	private transient java.util.Vector<DatasetDeletedListener> m_deletedListeners = new java.util.Vector<DatasetDeletedListener>();

	public synchronized void addDeletedListener(DatasetDeletedListener arg0) {
		if (!m_deletedListeners.contains(arg0)) {
			m_deletedListeners.add(arg0);
		}
	}

	private transient java.util.Vector<DatasetRenamedListener> m_renamedListeners = new java.util.Vector<DatasetRenamedListener>();

	public synchronized void addRenamedListener(DatasetRenamedListener arg0) {
		if (!m_renamedListeners.contains(arg0)) {
			m_renamedListeners.add(arg0);
		}
	}

	public void add(Dataset arg0) {
		DatasetsNative.jni_Add(getHandle(), arg0);
	}

	public static void add(Datasets arg0, DatasetVector arg1) {
		DatasetsNative.jni_Add(arg0, arg1);
	}

	public boolean contains(String arg0) {
		return DatasetsNative.jni_Contains(getHandle(), arg0);
	}

	public DatasetMosaic createDatasetMosaic(String arg0, PrjCoordSys arg1) {
		return DatasetsNative.jni_CreateDatasetMosaic(getHandle(), arg0, arg1);
	}

	public DatasetVector createFromTemplate(String targetName, DatasetVector arg1) {
		return DatasetsNative.jni_CreateFromTemplate(getHandle(), targetName, arg1);
	}

	public DatasetVector create(DatasetVectorInfo arg0) {
		return DatasetsNative.jni_Create(getHandle(), arg0);
	}

	public boolean delete(String arg0) {
		return DatasetsNative.jni_Delete(getHandle(), arg0);
	}

	public String getAvailableDatasetName(String arg0) {
		return DatasetsNative.jni_GetAvailableDatasetName(getHandle(), arg0);
	}

	public int getCount() {
		return DatasetsNative.jni_GetCount(getHandle());
	}

	public Dataset getDatasetByTableName(String tableName) {
		return DatasetsNative.jni_GetDatasetByTableName(getHandle(), tableName);
	}

	public Dataset get(int arg0) {
		return DatasetsNative.jni_Get(getHandle(), arg0);
	}

	public Dataset get(String arg0) {
		return DatasetsNative.jni_Get(getHandle(), arg0);
	}

	public boolean isAvailableDatasetName(String arg0) {
		return DatasetsNative.jni_IsAvailableDatasetName(getHandle(), arg0);
	}

	public void refresh() {
		DatasetsNative.jni_Refresh(getHandle());
	}

	public synchronized void removeCreatedListener(DatasetCreatedListener arg0) {
		m_createdListeners.remove(arg0);
	}

	public boolean rename(String arg0, String arg1) {
		return DatasetsNative.jni_Rename(getHandle(), arg0, arg1);
	}
}
