package com.torrerio.plot;

import com.torrerio.data.Enum;
import com.torrerio.data.GraphicObjectType;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolInfoNative.
 */
public class SymbolInfo extends com.torrerio.data.InternalHandleDisposable {

	public SymbolInfo() {
	}

	public int getChildSymbolCount() {
		return SymbolInfoNative.jni_GetChildSymbolCount(getHandle());
	}

	public SymbolInfo getChildSymbol(int arg0) {
		return SymbolInfoNative.jni_GetChildSymbol(getHandle(), arg0);
	}

	public GraphicObjectType getGraphicObjectType() {
		return (GraphicObjectType) Enum.parseUGCValue(GraphicObjectType.class, SymbolInfoNative.jni_GetGraphicObjectType(getHandle()));
	}

	public InfoNodeType getInfoNodeType() {
		return (InfoNodeType) Enum.parseUGCValue(InfoNodeType.class, SymbolInfoNative.jni_GetInfoNodeType(getHandle()));
	}

	public int getSymbolCode() {
		return SymbolInfoNative.jni_GetSymbolCode(getHandle());
	}

	public int getSymbolLibId() {
		return SymbolInfoNative.jni_GetSymbolLibId(getHandle());
	}

	public String getSymbolName() {
		return SymbolInfoNative.jni_GetSymbolName(getHandle());
	}
}
