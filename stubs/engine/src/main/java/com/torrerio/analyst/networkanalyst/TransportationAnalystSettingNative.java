package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystSettingNative {
	private TransportationAnalystSettingNative() {
	}

	public static native com.torrerio.data.DatasetVector jni_GetNetworkDataset(long handle);

	public static native com.torrerio.data.DatasetVector jni_GetTurnDataset(long handle);

	public static native long jni_New(TransportationAnalystSetting arg0);

	public static native void jni_SetBarrierEdges(long handle, int[] value);

	public static native void jni_SetBarrierNodes(long handle, int[] value);

	public static native void jni_SetEdgeIDField(long handle, String value);

	public static native void jni_SetEdgeNameField(long handle, String value);

	public static native void jni_SetFNodeIDField(long handle, String value);

	public static native void jni_SetFTSingleWayRuleValues(long handle, String[] value);

	public static native void jni_SetNetworkDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetNodeIDField(long handle, String value);

	public static native void jni_SetNodeNameField(long handle, String value);

	public static native void jni_SetProhibitedWayRuleValues(long handle, String[] value);

	public static native void jni_SetRuleField(long handle, String value);

	public static native void jni_SetTFSingleWayRuleValues(long handle, String[] value);

	public static native void jni_SetTNodeIDField(long handle, String value);

	public static native void jni_SetTolerance(long handle, double value);

	public static native void jni_SetTurnDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetTurnFEdgeIDField(long handle, String value);

	public static native void jni_SetTurnNodeIDField(long handle, String value);

	public static native void jni_SetTurnTEdgeIDField(long handle, String value);

	public static native void jni_SetTurnWeightFields(long handle, String[] value);

	public static native void jni_SetTwoWayRuleValues(long handle, String[] value);

	public static native void jni_SetWeightFieldInfos(long handle, WeightFieldInfos value);
}
