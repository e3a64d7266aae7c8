package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through BufferAnalystNative.
 */
public class BufferAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public BufferAnalyst() {
	}

	public static boolean createBuffer(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, BufferAnalystParameter arg2, boolean arg3, boolean arg4) {
		return BufferAnalystNative.jni_CreateBuffer(arg0, arg1, arg2, arg3, arg4);
	}

	public static boolean createBuffer(com.torrerio.data.Recordset arg0, com.torrerio.data.DatasetVector arg1, BufferAnalystParameter arg2, boolean arg3, boolean arg4) {
		return BufferAnalystNative.jni_CreateBuffer(arg0, arg1, arg2, arg3, arg4);
	}

	public static boolean createBuffer(com.torrerio.data.Recordset arg0, com.torrerio.data.DatasetVector arg1, double arg2, int arg3, boolean arg4, boolean arg5) {
		return BufferAnalystNative.jni_CreateBuffer(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public static boolean createBuffer(com.torrerio.data.Recordset arg0, com.torrerio.data.DatasetVector arg1, double arg2, int arg3, BufferSideType arg4, boolean arg5, boolean arg6) {
		return BufferAnalystNative.jni_CreateBuffer(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}
}
