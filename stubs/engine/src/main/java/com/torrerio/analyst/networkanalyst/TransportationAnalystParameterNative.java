package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystParameterNative {
	private TransportationAnalystParameterNative() {
	}

	public static native void jni_SetBarrierEdges(long arg0, int[] arg1);

	public static native void jni_SetBarrierNodes(long arg0, int[] arg1);

	public static native void jni_SetBarrierPoints(long arg0, com.torrerio.data.Point2Ds arg1);

	public static native void jni_SetEdgesReturn(long arg0, boolean arg1);

	public static native void jni_SetNodesReturn(long arg0, boolean arg1);

	public static native void jni_SetNodes(long arg0, int[] arg1);

	public static native void jni_SetPathGuidesReturn(long arg0, boolean arg1);

	public static native void jni_SetPoints(long arg0, com.torrerio.data.Point2Ds arg1);

	public static native void jni_SetRoutesReturn(long arg0, boolean arg1);

	public static native void jni_SetStopIndexesReturn(long arg0, boolean arg1);

	public static native void jni_SetTurnWeightField(long arg0, String arg1);

	public static native void jni_SetUCross(long arg0, int[][] arg1);

	public static native void jni_SetWeightName(long arg0, String arg1);
}
