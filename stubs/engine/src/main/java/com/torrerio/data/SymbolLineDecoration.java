package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolLineDecorationNative.
 */
public class SymbolLineDecoration extends InternalHandleDisposable {

	public SymbolLineDecoration() {
	}

	public SymbolLineDecoration(long arg0) {
		setHandle(SymbolLineDecorationNative.jni_New(arg0), true);
	}

	public void makeSureNativeObjectLive() {
		SymbolLineDecorationNative.jni_MakeSureNativeObjectLive(getHandle());
	}
}
