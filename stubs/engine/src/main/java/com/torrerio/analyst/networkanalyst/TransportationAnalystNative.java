package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystNative {
	private TransportationAnalystNative() {
	}

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystCheckResult jni_Check(long arg0);

	public static native boolean jni_Check(long arg0, java.util.List<Integer> arg1, java.util.List<Integer> arg2);

	public static native double[][] jni_ComputeWeightMatrix(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1);

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystResult jni_FindClosestFacility(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1, com.torrerio.data.Point2D arg2, int arg3, boolean arg4, double arg5);

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystResult jni_FindClosestFacility(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1, int arg2, int arg3, boolean arg4, double arg5);

	public static native com.torrerio.analyst.networkanalyst.LocationAnalystResult jni_FindLocation(long arg0, com.torrerio.analyst.networkanalyst.LocationAnalystParameter arg1);

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystResult jni_FindMTSPPath(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1, com.torrerio.data.Point2Ds arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystResult jni_FindMTSPPath(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1, int[] arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystResult jni_FindPath(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1, boolean arg2);

	public static native com.torrerio.analyst.networkanalyst.ServiceAreaResult jni_FindServiceArea(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1, double[] arg2, boolean arg3, boolean arg4);

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystResult jni_FindTSPPath(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystParameter arg1, boolean arg2);

	public static native com.torrerio.analyst.networkanalyst.TransportationAnalystSetting jni_GetAnalystSetting(long arg0);

	public static native boolean jni_IsLoadModelNeeded(long arg0);

	public static native boolean jni_LoadModel(long arg0);

	public static native boolean jni_Load(long arg0);

	public static native void jni_SetAnalystSetting(long arg0, com.torrerio.analyst.networkanalyst.TransportationAnalystSetting arg1);

	public static native double jni_UpdateEdgeWeight(long arg0, int arg1, int arg2, int arg3, String arg4, double arg5);

	public static native double jni_UpdateTurnNodeWeight(long arg0, int arg1, int arg2, int arg3, String arg4, double arg5);
}
