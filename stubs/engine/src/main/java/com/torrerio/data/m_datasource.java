package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through m_datasourceNative.
 */
public class m_datasource extends InternalHandleDisposable {

	public m_datasource() {
	}

	public static Object getDatasets() {
		return m_datasourceNative.jni_GetDatasets();
	}
}
