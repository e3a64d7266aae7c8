package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through WorkspaceOpenedListenerNative.
 */
public class WorkspaceOpenedListener extends com.torrerio.data.InternalHandleDisposable {

	public WorkspaceOpenedListener() {
	}
}
