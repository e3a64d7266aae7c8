package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolLineBaseNative.
 */
public class SymbolLineBase extends InternalHandleDisposable {

	public SymbolLineBase() {
	}

	public SymbolLineBase(long arg0) {
		setHandle(SymbolLineBaseNative.jni_New(arg0), true);
	}

	public void makeSureNativeObjectLive() {
		SymbolLineBaseNative.jni_MakeSureNativeObjectLive(getHandle());
	}
}
