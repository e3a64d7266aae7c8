package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through m_selfEventHandleNative.
 */
public class m_selfEventHandle extends InternalHandleDisposable {

	public m_selfEventHandle() {
	}
}
