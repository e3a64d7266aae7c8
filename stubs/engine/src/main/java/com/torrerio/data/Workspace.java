package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through WorkspaceNative.
 */
public class Workspace extends com.torrerio.data.InternalHandleDisposable {

	public Workspace() {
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
