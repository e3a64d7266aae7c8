package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasourceNative.
 */
public class Datasource extends com.torrerio.data.InternalHandleDisposable {

	public Datasource() {
	}

	public Datasource(long arg0, com.torrerio.data.Workspace arg1) {
		setHandle(DatasourceNative.jni_New(arg0, arg1), true);
	}

	public Datasource(com.torrerio.data.EngineType arg0) {
		setHandle(DatasourceNative.jni_New(arg0), true);
	}

	private transient java.util.Vector<com.torrerio.data.DatasourceDisconnectedListener> m_disconnectedListeners = new java.util.Vector<com.torrerio.data.DatasourceDisconnectedListener>();

	public synchronized void addDisconnectedListener(com.torrerio.data.DatasourceDisconnectedListener arg0) {
		if (!m_disconnectedListeners.contains(arg0)) {
			m_disconnectedListeners.add(arg0);
		}
	}

	public void close() {
		DatasourceNative.jni_Close(getHandle());
	}

	public boolean connect() {
		return DatasourceNative.jni_Connect(getHandle());
	}

	public void copyDataset(com.torrerio.data.Dataset arg0, String arg1, com.torrerio.data.EncodeType arg2) {
		DatasourceNative.jni_CopyDataset(getHandle(), arg0, arg1, arg2);
	}

	public boolean create(com.torrerio.data.DatasourceConnectionInfo arg0) {
		return DatasourceNative.jni_Create(getHandle(), arg0);
	}

	public String getAlias() {
		return DatasourceNative.jni_GetAlias(getHandle());
	}

	public com.torrerio.data.DatasourceConnectionInfo getConnectionInfo() {
		return DatasourceNative.jni_GetConnectionInfo(getHandle());
	}

	public com.torrerio.data.Unit getCoordUnit() {
		return DatasourceNative.jni_GetCoordUnit(getHandle());
	}

	public com.torrerio.data.Datasets getDatasets() {
		return DatasourceNative.jni_GetDatasets(getHandle());
	}

	public Object getDateLastUpdated() {
		return DatasourceNative.jni_GetDateLastUpdated(getHandle());
	}

	public String getDescription() {
		return DatasourceNative.jni_GetDescription(getHandle());
	}

	public com.torrerio.data.Unit getDistanceUnit() {
		return DatasourceNative.jni_GetDistanceUnit(getHandle());
	}

	public com.torrerio.data.EngineType getEngineType() {
		return DatasourceNative.jni_GetEngineType(getHandle());
	}

	public com.torrerio.data.PrjCoordSys getPrjCoordSys() {
		return DatasourceNative.jni_GetPrjCoordSys(getHandle());
	}

	public com.torrerio.data.Workspace getWorkspace() {
		return DatasourceNative.jni_GetWorkspace(getHandle());
	}

	public boolean isCanConnect() {
		return DatasourceNative.jni_IsCanConnect(getHandle());
	}

	public boolean isConnected() {
		return DatasourceNative.jni_IsConnected(getHandle());
	}

	public boolean isOpened() {
		return DatasourceNative.jni_IsOpened(getHandle());
	}

	public boolean isReadOnly() {
		return DatasourceNative.jni_IsReadOnly(getHandle());
	}

	public boolean open(com.torrerio.data.DatasourceConnectionInfo arg0) {
		return DatasourceNative.jni_Open(getHandle(), arg0);
	}

	public void refresh() {
		DatasourceNative.jni_Refresh(getHandle());
	}

	public synchronized void removeDisconnectedListener(com.torrerio.data.DatasourceDisconnectedListener arg0) {
		m_disconnectedListeners.remove(arg0);
	}

	public void setCoordUnit(com.torrerio.data.Unit arg0) {
		DatasourceNative.jni_SetCoordUnit(getHandle(), arg0);
	}

	public void setDescription(String arg0) {
		DatasourceNative.jni_SetDescription(getHandle(), arg0);
	}

	public void setDistanceUnit(com.torrerio.data.Unit arg0) {
		DatasourceNative.jni_SetDistanceUnit(getHandle(), arg0);
	}

	public void setPrjCoordSys(com.torrerio.data.PrjCoordSys arg0) {
		DatasourceNative.jni_SetPrjCoordSys(getHandle(), arg0);
	}

	public void updateDataset() {
		DatasourceNative.jni_UpdateDataset(getHandle());
	}
}
