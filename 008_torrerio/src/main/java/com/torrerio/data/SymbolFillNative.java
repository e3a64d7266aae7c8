/*
 * Declares static native calls for a fill symbol, each passing raw handles: create or free it,
 * draw it from a geometry or from coordinate arrays, and save a tiling image.
 */
package com.torrerio.data;

class SymbolFillNative {
	private SymbolFillNative() {
	}

	static native public long jni_New();

	static native public void jni_Delete(long handle);

	static native public boolean jni_Draw(long handle, long hImagehandle, long geoHandle, long scrIlHandle);
	
	static native public boolean jni_Draw2(long handle, long hImagehandle, double[] pt2dsX,  double[] pt2dsY, long styleHanle, long scrIlHandle);
	
    static native public boolean jni_SaveTilingImage(long handle, String outputPath, long tilingLibHandle,
			int tilingIndex, int modifyFgColor, int modifyBkColor);
}
