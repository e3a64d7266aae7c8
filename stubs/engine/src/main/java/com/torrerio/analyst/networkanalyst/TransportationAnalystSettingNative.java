package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystSettingNative {
	private TransportationAnalystSettingNative() {
	}

	public static native com.torrerio.data.DatasetVector jni_GetNetworkDataset(long arg0);

	public static native com.torrerio.data.DatasetVector jni_GetTurnDataset(long arg0);

	public static native long jni_New(com.torrerio.analyst.networkanalyst.TransportationAnalystSetting arg0);

	public static native void jni_SetBarrierEdges(long arg0, int[] arg1);

	public static native void jni_SetBarrierNodes(long arg0, int[] arg1);

	public static native void jni_SetEdgeIDField(long arg0, String arg1);

	public static native void jni_SetEdgeNameField(long arg0, String arg1);

	public static native void jni_SetFNodeIDField(long arg0, String arg1);

	public static native void jni_SetFTSingleWayRuleValues(long arg0, String[] arg1);

	public static native void jni_SetNetworkDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetNodeIDField(long arg0, String arg1);

	public static native void jni_SetNodeNameField(long arg0, String arg1);

	public static native void jni_SetProhibitedWayRuleValues(long arg0, String[] arg1);

	public static native void jni_SetRuleField(long arg0, String arg1);

	public static native void jni_SetTFSingleWayRuleValues(long arg0, String[] arg1);

	public static native void jni_SetTNodeIDField(long arg0, String arg1);

	public static native void jni_SetTolerance(long arg0, double arg1);

	public static native void jni_SetTurnDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetTurnFEdgeIDField(long arg0, String arg1);

	public static native void jni_SetTurnNodeIDField(long arg0, String arg1);

	public static native void jni_SetTurnTEdgeIDField(long arg0, String arg1);

	public static native void jni_SetTurnWeightFields(long arg0, String[] arg1);

	public static native void jni_SetTwoWayRuleValues(long arg0, String[] arg1);

	public static native void jni_SetWeightFieldInfos(long arg0, com.torrerio.analyst.networkanalyst.WeightFieldInfos arg1);
}
