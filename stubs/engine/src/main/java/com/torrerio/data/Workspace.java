package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through WorkspaceNative.
 */
public class Workspace extends InternalHandleDisposable {

	public Workspace() {
	}

	private transient java.util.Vector<WorkspaceClosedListener> m_closedListeners = new java.util.Vector<WorkspaceClosedListener>();

	public synchronized void addClosedListener(WorkspaceClosedListener arg0) {
		if (!m_closedListeners.contains(arg0)) {
			m_closedListeners.add(arg0);
		}
	}

	private transient java.util.Vector<WorkspaceClosingListener> m_closingListeners = new java.util.Vector<WorkspaceClosingListener>();

	public synchronized void addClosingListener(WorkspaceClosingListener arg0) {
		if (!m_closingListeners.contains(arg0)) {
			m_closingListeners.add(arg0);
		}
	}

	private transient java.util.Vector<WorkspaceOpenedListener> m_openedListeners = new java.util.Vector<WorkspaceOpenedListener>();

	public synchronized void addOpenedListener(WorkspaceOpenedListener arg0) {
		if (!m_openedListeners.contains(arg0)) {
			m_openedListeners.add(arg0);
		}
	}

	public void close() {
		WorkspaceNative.jni_Close(getHandle());
	}

	public boolean create(WorkspaceConnectionInfo arg0) {
		return WorkspaceNative.jni_Create(getHandle(), arg0);
	}

	public String getCaption() {
		return WorkspaceNative.jni_GetCaption(getHandle());
	}

	public WorkspaceConnectionInfo getConnectionInfo() {
		return WorkspaceNative.jni_GetConnectionInfo(getHandle());
	}

	public Datasources getDatasources() {
		return WorkspaceNative.jni_GetDatasources(getHandle());
	}

	public String getDescription() {
		return WorkspaceNative.jni_GetDescription(getHandle());
	}

	public String getDesktopInfo() {
		return WorkspaceNative.jni_GetDesktopInfo(getHandle());
	}

	public java.util.Date getLastUpdateTime() {
		return WorkspaceNative.jni_GetLastUpdateTime(getHandle());
	}

	public Maps getMaps() {
		return WorkspaceNative.jni_GetMaps(getHandle());
	}

	public Resources getResources() {
		return WorkspaceNative.jni_GetResources(getHandle());
	}

	public Scenes getScenes() {
		return WorkspaceNative.jni_GetScenes(getHandle());
	}

	public WorkspaceType getType() {
		return WorkspaceNative.jni_GetType(getHandle());
	}

	public boolean open(WorkspaceConnectionInfo arg0) {
		return WorkspaceNative.jni_Open(getHandle(), arg0);
	}

	public boolean saveAs(WorkspaceConnectionInfo arg0) {
		return WorkspaceNative.jni_SaveAs(getHandle(), arg0);
	}

	public boolean save() {
		return WorkspaceNative.jni_Save(getHandle());
	}

	public void setCaption(Object value) {
		WorkspaceNative.jni_SetCaption(getHandle(), value);
	}

	public void setDescription(Object value) {
		WorkspaceNative.jni_SetDescription(getHandle(), value);
	}
}
