package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Effect3DNative.
 */
public class Effect3D extends com.torrerio.data.InternalHandleDisposable {

	protected java.util.ArrayList<EffectSetting> m_EffectParameterArray;

	public Effect3D() {
	}
}
