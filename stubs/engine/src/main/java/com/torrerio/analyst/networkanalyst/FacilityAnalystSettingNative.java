package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalystSettingNative {
	private FacilityAnalystSettingNative() {
	}

	public static native void jni_SetBarrierEdges(long handle, int[] value);

	public static native void jni_SetBarrierNodes(long handle, int[] value);

	public static native void jni_SetDirectionField(long handle, String value);

	public static native void jni_SetEdgeIDField(long handle, String value);

	public static native void jni_SetFNodeIDField(long handle, String value);

	public static native void jni_SetNetworkDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetNodeIDField(long handle, String value);

	public static native void jni_SetTNodeIDField(long handle, String value);

	public static native void jni_SetTolerance(long handle, double value);

	public static native void jni_SetWeightFieldInfos(long handle, WeightFieldInfos value);
}
