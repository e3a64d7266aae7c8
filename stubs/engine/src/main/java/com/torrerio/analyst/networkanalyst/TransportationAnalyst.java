package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransportationAnalystNative.
 */
public class TransportationAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public TransportationAnalyst() {
	}

	public TransportationAnalystCheckResult check() {
		return TransportationAnalystNative.jni_Check(getHandle());
	}

	public boolean check(java.util.List<Integer> arg0, java.util.List<Integer> arg1) {
		return TransportationAnalystNative.jni_Check(getHandle(), arg0, arg1);
	}

	public double[][] computeWeightMatrix(TransportationAnalystParameter arg0) {
		return TransportationAnalystNative.jni_ComputeWeightMatrix(getHandle(), arg0);
	}

	public TransportationAnalystResult findClosestFacility(TransportationAnalystParameter arg0, com.torrerio.data.Point2D arg1, int arg2, boolean arg3, double arg4) {
		return TransportationAnalystNative.jni_FindClosestFacility(getHandle(), arg0, arg1, arg2, arg3, arg4);
	}

	public TransportationAnalystResult findClosestFacility(TransportationAnalystParameter arg0, int arg1, int arg2, boolean arg3, double arg4) {
		return TransportationAnalystNative.jni_FindClosestFacility(getHandle(), arg0, arg1, arg2, arg3, arg4);
	}

	public LocationAnalystResult findLocation(LocationAnalystParameter arg0) {
		return TransportationAnalystNative.jni_FindLocation(getHandle(), arg0);
	}

	public TransportationAnalystResult findMTSPPath(TransportationAnalystParameter arg0, com.torrerio.data.Point2Ds arg1, boolean arg2) {
		return TransportationAnalystNative.jni_FindMTSPPath(getHandle(), arg0, arg1, arg2);
	}

	public TransportationAnalystResult findMTSPPath(TransportationAnalystParameter arg0, int[] arg1, boolean arg2) {
		return TransportationAnalystNative.jni_FindMTSPPath(getHandle(), arg0, arg1, arg2);
	}

	public TransportationAnalystResult findPath(TransportationAnalystParameter arg0, boolean arg1) {
		return TransportationAnalystNative.jni_FindPath(getHandle(), arg0, arg1);
	}

	public ServiceAreaResult findServiceArea(TransportationAnalystParameter arg0, double[] arg1, boolean arg2, boolean arg3) {
		return TransportationAnalystNative.jni_FindServiceArea(getHandle(), arg0, arg1, arg2, arg3);
	}

	public TransportationAnalystResult findTSPPath(TransportationAnalystParameter arg0, boolean arg1) {
		return TransportationAnalystNative.jni_FindTSPPath(getHandle(), arg0, arg1);
	}

	public TransportationAnalystSetting getAnalystSetting() {
		return TransportationAnalystNative.jni_GetAnalystSetting(getHandle());
	}

	public boolean isLoadModelNeeded() {
		return TransportationAnalystNative.jni_IsLoadModelNeeded(getHandle());
	}

	public boolean loadModel() {
		return TransportationAnalystNative.jni_LoadModel(getHandle());
	}

	public boolean load() {
		return TransportationAnalystNative.jni_Load(getHandle());
	}

	public void setAnalystSetting(TransportationAnalystSetting value) {
		TransportationAnalystNative.jni_SetAnalystSetting(getHandle(), value);
	}

	public double updateEdgeWeight(int arg0, int arg1, int arg2, String arg3, double arg4) {
		return TransportationAnalystNative.jni_UpdateEdgeWeight(getHandle(), arg0, arg1, arg2, arg3, arg4);
	}

	public double updateTurnNodeWeight(int arg0, int arg1, int arg2, String arg3, double arg4) {
		return TransportationAnalystNative.jni_UpdateTurnNodeWeight(getHandle(), arg0, arg1, arg2, arg3, arg4);
	}
}
