package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * WorkspaceClosedListenerNative.
 */
public class WorkspaceClosedListener extends InternalHandleDisposable {

	public WorkspaceClosedListener() {
	}
}
