package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalystSettingNative {
	private FacilityAnalystSettingNative() {
	}

	public static native void jni_SetBarrierEdges(long arg0, int[] arg1);

	public static native void jni_SetBarrierNodes(long arg0, int[] arg1);

	public static native void jni_SetDirectionField(long arg0, String arg1);

	public static native void jni_SetEdgeIDField(long arg0, String arg1);

	public static native void jni_SetFNodeIDField(long arg0, String arg1);

	public static native void jni_SetNetworkDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetNodeIDField(long arg0, String arg1);

	public static native void jni_SetTNodeIDField(long arg0, String arg1);

	public static native void jni_SetTolerance(long arg0, double arg1);

	public static native void jni_SetWeightFieldInfos(long arg0, com.torrerio.analyst.networkanalyst.WeightFieldInfos arg1);
}
