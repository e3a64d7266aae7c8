package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: engine work goes through ClipParameterNative.
 */
public class ClipParameter extends com.torrerio.data.InternalHandleDisposable {

	public ClipParameter() {
	}
}
