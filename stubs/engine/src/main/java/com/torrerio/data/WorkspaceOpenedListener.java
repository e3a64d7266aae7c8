package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * WorkspaceOpenedListenerNative.
 */
public class WorkspaceOpenedListener extends InternalHandleDisposable {

	public WorkspaceOpenedListener() {
	}
}
