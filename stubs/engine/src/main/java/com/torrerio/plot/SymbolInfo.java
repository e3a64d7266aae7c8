package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolInfoNative.
 */
public class SymbolInfo extends com.torrerio.data.InternalHandleDisposable {

	public SymbolInfo() {
	}

	public Object getChildSymbolCount() {
		return SymbolInfoNative.jni_GetChildSymbolCount(getHandle());
	}

	public SymbolInfo getChildSymbol(int arg0) {
		return SymbolInfoNative.jni_GetChildSymbol(getHandle(), arg0);
	}

	public Object getGraphicObjectType() {
		return SymbolInfoNative.jni_GetGraphicObjectType(getHandle());
	}

	public Object getInfoNodeType() {
		return SymbolInfoNative.jni_GetInfoNodeType(getHandle());
	}

	public Object getSymbolCode() {
		return SymbolInfoNative.jni_GetSymbolCode(getHandle());
	}

	public Object getSymbolLibId() {
		return SymbolInfoNative.jni_GetSymbolLibId(getHandle());
	}

	public Object getSymbolName() {
		return SymbolInfoNative.jni_GetSymbolName(getHandle());
	}
}
