package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BufferAnalystNative {
	private BufferAnalystNative() {
	}

	public static native boolean jni_CreateBuffer(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, BufferAnalystParameter arg2, boolean arg3, boolean arg4);

	public static native boolean jni_CreateBuffer(com.torrerio.data.Recordset arg0, com.torrerio.data.DatasetVector arg1, BufferAnalystParameter arg2, boolean arg3, boolean arg4);

	public static native boolean jni_CreateBuffer(com.torrerio.data.Recordset arg0, com.torrerio.data.DatasetVector arg1, double arg2, int arg3, boolean arg4, boolean arg5);

	public static native boolean jni_CreateBuffer(com.torrerio.data.Recordset arg0, com.torrerio.data.DatasetVector arg1, double arg2, int arg3, BufferSideType arg4, boolean arg5, boolean arg6);
}
