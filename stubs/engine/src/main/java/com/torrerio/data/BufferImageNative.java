package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BufferImageNative {
	private BufferImageNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native boolean jni_DrawFillSymbol(long arg0, long arg1, long arg2, double[] arg3, double[] arg4);

	public static native boolean jni_DrawLineSymbol(long arg0, long arg1, long arg2, double[] arg3, double[] arg4);

	public static native boolean jni_DrawMarkerSymbol(long arg0, long arg1, long arg2, int arg3, int arg4);

	public static native void jni_GetImage(long arg0, int[] arg1);

	public static native double jni_GetSymbolDefaultSize(long arg0, int arg1);

	public static native int jni_GetSymbolItemIndex(long arg0, int arg1, int arg2);

	public static native long jni_New(int arg0, int arg1);

	public static native void jni_Resize(long arg0, int arg1, int arg2);
}
