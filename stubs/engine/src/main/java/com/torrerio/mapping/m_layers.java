package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through m_layersNative.
 */
public class m_layers extends com.torrerio.data.InternalHandleDisposable {

	public m_layers() {
	}
}
