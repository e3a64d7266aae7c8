package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasourceNative.
 */
public class Datasource extends InternalHandleDisposable {

	public Datasource() {
	}

	public Datasource(long arg0, Workspace arg1) {
		setHandle(DatasourceNative.jni_New(arg0, arg1), true);
	}

	public Datasource(EngineType arg0) {
		setHandle(DatasourceNative.jni_New(arg0), true);
	}

	private transient java.util.Vector<DatasourceDisconnectedListener> m_disconnectedListeners = new java.util.Vector<DatasourceDisconnectedListener>();

	public synchronized void addDisconnectedListener(DatasourceDisconnectedListener disconnectListener) {
		if (!m_disconnectedListeners.contains(disconnectListener)) {
			m_disconnectedListeners.add(disconnectListener);
		}
	}

	public void close() {
		DatasourceNative.jni_Close(getHandle());
	}

	public boolean connect() {
		return DatasourceNative.jni_Connect(getHandle());
	}

	public Dataset copyDataset(Dataset arg0, String arg1, EncodeType arg2) {
		return DatasourceNative.jni_CopyDataset(getHandle(), arg0, arg1, arg2);
	}

	public boolean create(DatasourceConnectionInfo arg0) {
		return DatasourceNative.jni_Create(getHandle(), arg0);
	}

	public String getAlias() {
		return DatasourceNative.jni_GetAlias(getHandle());
	}

	public DatasourceConnectionInfo getConnectionInfo() {
		return DatasourceNative.jni_GetConnectionInfo(getHandle());
	}

	public Unit getCoordUnit() {
		return DatasourceNative.jni_GetCoordUnit(getHandle());
	}

	public Datasets getDatasets() {
		return DatasourceNative.jni_GetDatasets(getHandle());
	}

	public String getDateLastUpdated() {
		return DatasourceNative.jni_GetDateLastUpdated(getHandle());
	}

	public String getDescription() {
		return DatasourceNative.jni_GetDescription(getHandle());
	}

	public Unit getDistanceUnit() {
		return DatasourceNative.jni_GetDistanceUnit(getHandle());
	}

	public EngineType getEngineType() {
		return DatasourceNative.jni_GetEngineType(getHandle());
	}

	public PrjCoordSys getPrjCoordSys() {
		return DatasourceNative.jni_GetPrjCoordSys(getHandle());
	}

	public Workspace getWorkspace() {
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

	public boolean open(DatasourceConnectionInfo arg0) {
		return DatasourceNative.jni_Open(getHandle(), arg0);
	}

	public void refresh() {
		DatasourceNative.jni_Refresh(getHandle());
	}

	public synchronized void removeDisconnectedListener(DatasourceDisconnectedListener arg0) {
		m_disconnectedListeners.remove(arg0);
	}

	public void setCoordUnit(Unit value) {
		DatasourceNative.jni_SetCoordUnit(getHandle(), value);
	}

	public void setDescription(String value) {
		DatasourceNative.jni_SetDescription(getHandle(), value);
	}

	public void setDistanceUnit(Unit value) {
		DatasourceNative.jni_SetDistanceUnit(getHandle(), value);
	}

	public void setPrjCoordSys(PrjCoordSys value) {
		DatasourceNative.jni_SetPrjCoordSys(getHandle(), value);
	}

	public void updateDataset() {
		DatasourceNative.jni_UpdateDataset(getHandle());
	}

	public DomainManager getDomainManager() {
		return new DomainManager(DatasourceNative.jni_GetDomainManager(getHandle()), this);
	}
}
