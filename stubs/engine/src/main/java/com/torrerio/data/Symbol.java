package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolNative.
 */
public class Symbol extends InternalHandleDisposable {

	protected SymbolLibrary m_lib;

	public Symbol() {
	}

	public static SymbolFill createInstance(SymbolFill symbol) {
		return SymbolNative.jni_CreateInstance(symbol);
	}

	public boolean draw(java.awt.Graphics arg0, Geometry arg1) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1);
	}

	public boolean draw(java.awt.Graphics arg0, Point2Ds arg1, GeoStyle arg2) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1, arg2);
	}

	public boolean draw(java.awt.image.BufferedImage arg0, Geometry arg1) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1);
	}

	public boolean draw(java.awt.image.BufferedImage arg0, Point2Ds arg1, GeoStyle arg2) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1, arg2);
	}

	public SymbolLibrary getLibrary() {
		return SymbolNative.jni_GetLibrary(getHandle());
	}

	public SymbolType getType() {
		return SymbolNative.jni_GetType(getHandle());
	}

	public void setLibrary(Object value) {
		SymbolNative.jni_SetLibrary(getHandle(), value);
	}
}
