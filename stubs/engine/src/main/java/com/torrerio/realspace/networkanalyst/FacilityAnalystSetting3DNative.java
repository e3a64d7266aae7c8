package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalystSetting3DNative {
	private FacilityAnalystSetting3DNative() {
	}

	public static native com.torrerio.data.DatasetVector jni_GetNetworkDataset(long handle);

	public static native void jni_SetBarrierEdges(long handle, int[] arg0);

	public static native void jni_SetBarrierNodes(long handle, int[] arg0);

	public static native void jni_SetDirectionField(long handle, String arg0);

	public static native void jni_SetEdgeIDField(long handle, String arg0);

	public static native void jni_SetFNodeIDField(long handle, String arg0);

	public static native void jni_SetNetworkDataset(long handle, com.torrerio.data.DatasetVector arg0);

	public static native void jni_SetNodeIDField(long handle, String arg0);

	public static native void jni_SetTNodeIDField(long handle, String arg0);

	public static native void jni_SetTolerance(long handle, double arg0);

	public static native void jni_SetWeightFieldInfos(long handle, WeightFieldInfos3D arg0);
}
