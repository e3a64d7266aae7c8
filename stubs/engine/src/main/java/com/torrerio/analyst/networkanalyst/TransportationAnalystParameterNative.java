package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystParameterNative {
	private TransportationAnalystParameterNative() {
	}

	public static native void jni_SetBarrierEdges(long handle, int[] value);

	public static native void jni_SetBarrierNodes(long handle, int[] value);

	public static native void jni_SetBarrierPoints(long handle, com.torrerio.data.Point2Ds value);

	public static native void jni_SetEdgesReturn(long handle, boolean value);

	public static native void jni_SetNodesReturn(long handle, boolean value);

	public static native void jni_SetNodes(long handle, int[] value);

	public static native void jni_SetPathGuidesReturn(long handle, boolean value);

	public static native void jni_SetPoints(long handle, com.torrerio.data.Point2Ds value);

	public static native void jni_SetRoutesReturn(long handle, boolean value);

	public static native void jni_SetStopIndexesReturn(long handle, boolean value);

	public static native void jni_SetTurnWeightField(long handle, String value);

	public static native void jni_SetUCross(long handle, int[][] value);

	public static native void jni_SetWeightName(long handle, String value);
}
