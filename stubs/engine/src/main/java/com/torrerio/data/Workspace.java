package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through WorkspaceNative.
 */
public class Workspace extends com.torrerio.data.InternalHandleDisposable {

	public Workspace() {
	}

	private transient java.util.Vector<com.torrerio.data.WorkspaceClosedListener> m_closedListeners = new java.util.Vector<com.torrerio.data.WorkspaceClosedListener>();

	public synchronized void addClosedListener(com.torrerio.data.WorkspaceClosedListener arg0) {
		if (!m_closedListeners.contains(arg0)) {
			m_closedListeners.add(arg0);
		}
	}

	private transient java.util.Vector<com.torrerio.data.WorkspaceClosingListener> m_closingListeners = new java.util.Vector<com.torrerio.data.WorkspaceClosingListener>();

	public synchronized void addClosingListener(com.torrerio.data.WorkspaceClosingListener arg0) {
		if (!m_closingListeners.contains(arg0)) {
			m_closingListeners.add(arg0);
		}
	}

	private transient java.util.Vector<com.torrerio.data.WorkspaceOpenedListener> m_openedListeners = new java.util.Vector<com.torrerio.data.WorkspaceOpenedListener>();

	public synchronized void addOpenedListener(com.torrerio.data.WorkspaceOpenedListener arg0) {
		if (!m_openedListeners.contains(arg0)) {
			m_openedListeners.add(arg0);
		}
	}

	public void close() {
		WorkspaceNative.jni_Close(getHandle());
	}

	public boolean create(com.torrerio.data.WorkspaceConnectionInfo arg0) {
		return WorkspaceNative.jni_Create(getHandle(), arg0);
	}

	public String getCaption() {
		return WorkspaceNative.jni_GetCaption(getHandle());
	}

	public com.torrerio.data.WorkspaceConnectionInfo getConnectionInfo() {
		return WorkspaceNative.jni_GetConnectionInfo(getHandle());
	}

	public com.torrerio.data.Datasources getDatasources() {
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

	public com.torrerio.data.Maps getMaps() {
		return WorkspaceNative.jni_GetMaps(getHandle());
	}

	public com.torrerio.data.Resources getResources() {
		return WorkspaceNative.jni_GetResources(getHandle());
	}

	public com.torrerio.data.Scenes getScenes() {
		return WorkspaceNative.jni_GetScenes(getHandle());
	}

	public com.torrerio.data.WorkspaceType getType() {
		return WorkspaceNative.jni_GetType(getHandle());
	}

	public boolean open(com.torrerio.data.WorkspaceConnectionInfo arg0) {
		return WorkspaceNative.jni_Open(getHandle(), arg0);
	}

	public boolean saveAs(com.torrerio.data.WorkspaceConnectionInfo arg0) {
		return WorkspaceNative.jni_SaveAs(getHandle(), arg0);
	}

	public boolean save() {
		return WorkspaceNative.jni_Save(getHandle());
	}

	public void setCaption(Object arg0) {
		WorkspaceNative.jni_SetCaption(getHandle(), arg0);
	}

	public void setDescription(Object arg0) {
		WorkspaceNative.jni_SetDescription(getHandle(), arg0);
	}
}
