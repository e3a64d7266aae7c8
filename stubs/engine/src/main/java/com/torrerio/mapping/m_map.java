package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through m_mapNative.
 */
public class m_map extends com.torrerio.data.InternalHandleDisposable {

	public m_map() {
	}

	public static com.torrerio.data.Workspace getWorkspace() {
		return m_mapNative.jni_GetWorkspace();
	}
}
