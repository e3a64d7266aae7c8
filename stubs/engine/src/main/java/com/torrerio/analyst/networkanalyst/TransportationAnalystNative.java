package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystNative {
	private TransportationAnalystNative() {
	}

	public static native TransportationAnalystCheckResult jni_Check(long handle);

	public static native boolean jni_Check(long handle, java.util.List<Integer> arg0, java.util.List<Integer> arg1);

	public static native double[][] jni_ComputeWeightMatrix(long handle, TransportationAnalystParameter arg0);

	public static native TransportationAnalystResult jni_FindClosestFacility(long handle, TransportationAnalystParameter arg0, com.torrerio.data.Point2D arg1, int arg2, boolean arg3, double arg4);

	public static native TransportationAnalystResult jni_FindClosestFacility(long handle, TransportationAnalystParameter arg0, int arg1, int arg2, boolean arg3, double arg4);

	public static native LocationAnalystResult jni_FindLocation(long handle, LocationAnalystParameter arg0);

	public static native TransportationAnalystResult jni_FindMTSPPath(long handle, TransportationAnalystParameter arg0, com.torrerio.data.Point2Ds arg1, boolean arg2);

	public static native TransportationAnalystResult jni_FindMTSPPath(long handle, TransportationAnalystParameter arg0, int[] arg1, boolean arg2);

	public static native TransportationAnalystResult jni_FindPath(long handle, TransportationAnalystParameter arg0, boolean arg1);

	public static native ServiceAreaResult jni_FindServiceArea(long handle, TransportationAnalystParameter arg0, double[] arg1, boolean arg2, boolean arg3);

	public static native TransportationAnalystResult jni_FindTSPPath(long handle, TransportationAnalystParameter arg0, boolean arg1);

	public static native TransportationAnalystSetting jni_GetAnalystSetting(long handle);

	public static native boolean jni_IsLoadModelNeeded(long handle);

	public static native boolean jni_LoadModel(long handle);

	public static native boolean jni_Load(long handle);

	public static native void jni_SetAnalystSetting(long handle, TransportationAnalystSetting value);

	public static native double jni_UpdateEdgeWeight(long handle, int arg0, int arg1, int arg2, String arg3, double arg4);

	public static native double jni_UpdateTurnNodeWeight(long handle, int arg0, int arg1, int arg2, String arg3, double arg4);
}
