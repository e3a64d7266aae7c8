package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BufferImageNative {
	private BufferImageNative() {
	}

	public static native void jni_Delete(long handle);

	public static native boolean jni_DrawFillSymbol(long handle, long workspaceHandle, long styleHandle, double[] xPoints, double[] yPoints);

	public static native boolean jni_DrawLineSymbol(long handle, long workspaceHandle, long styleHandle, double[] xPoints, double[] yPoints);

	public static native boolean jni_DrawMarkerSymbol(long handle, long workspaceHandle, long styleHandle, int arg2, int arg3);

	public static native void jni_GetImage(long handle, int[] buffer);

	public static native double jni_GetSymbolDefaultSize(long handle, int arg0);

	public static native int jni_GetSymbolItemIndex(long handle, int arg0, int arg1);

	public static native long jni_New(int width, int height);

	public static native void jni_Resize(long handle, int width, int height);
}
