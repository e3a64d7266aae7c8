package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolNative.
 */
public class Symbol extends com.torrerio.data.InternalHandleDisposable {

	protected com.torrerio.data.SymbolLibrary m_lib;

	public Symbol() {
	}

	public static com.torrerio.data.SymbolFill createInstance(com.torrerio.data.SymbolFill arg0) {
		return SymbolNative.jni_CreateInstance(arg0);
	}

	public boolean draw(java.awt.Graphics arg0, com.torrerio.data.Geometry arg1) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1);
	}

	public boolean draw(java.awt.Graphics arg0, com.torrerio.data.Point2Ds arg1, com.torrerio.data.GeoStyle arg2) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1, arg2);
	}

	public boolean draw(java.awt.image.BufferedImage arg0, com.torrerio.data.Geometry arg1) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1);
	}

	public boolean draw(java.awt.image.BufferedImage arg0, com.torrerio.data.Point2Ds arg1, com.torrerio.data.GeoStyle arg2) {
		return SymbolNative.jni_Draw(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.data.SymbolLibrary getLibrary() {
		return SymbolNative.jni_GetLibrary(getHandle());
	}

	public com.torrerio.data.SymbolType getType() {
		return SymbolNative.jni_GetType(getHandle());
	}

	public void setLibrary(Object arg0) {
		SymbolNative.jni_SetLibrary(getHandle(), arg0);
	}
}
