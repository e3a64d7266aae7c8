package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through FacilityAnalystNative.
 */
public class FacilityAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalyst() {
	}

	public BurstAnalyseResult burstAnalyseFromEdge(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalystNative.jni_BurstAnalyseFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public BurstAnalyseResult burstAnalyseFromNode(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalystNative.jni_BurstAnalyseFromNode(getHandle(), arg0, arg1, arg2);
	}

	public int[] findConnectedEdgesFromEdges(int[] edgeIDs) {
		return FacilityAnalystNative.jni_FindConnectedEdgesFromEdges(getHandle(), edgeIDs);
	}

	public int[] findConnectedEdgesFromNodes(int[] nodeIDs) {
		return FacilityAnalystNative.jni_FindConnectedEdgesFromNodes(getHandle(), nodeIDs);
	}

	public FacilityAnalystResult findCriticalFacilitiesDownFromEdge(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalystNative.jni_FindCriticalFacilitiesDownFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult findCriticalFacilitiesDownFromNode(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalystNative.jni_FindCriticalFacilitiesDownFromNode(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult findCriticalFacilitiesUpFromEdge(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalystNative.jni_FindCriticalFacilitiesUpFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult findCriticalFacilitiesUpFromNode(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalystNative.jni_FindCriticalFacilitiesUpFromNode(getHandle(), arg0, arg1, arg2);
	}

	public int[] findUnconnectedEdgesFromEdges(int[] edgeIDs) {
		return FacilityAnalystNative.jni_FindUnconnectedEdgesFromEdges(getHandle(), edgeIDs);
	}

	public int[] findUnconnectedEdgesFromNodes(int[] nodeIDs) {
		return FacilityAnalystNative.jni_FindUnconnectedEdgesFromNodes(getHandle(), nodeIDs);
	}

	public boolean load() {
		return FacilityAnalystNative.jni_Load(getHandle());
	}

	public void setAnalystSetting(FacilityAnalystSetting value) {
		FacilityAnalystNative.jni_SetAnalystSetting(getHandle(), value);
	}

	public FacilityAnalystResult traceDownFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalystNative.jni_TraceDownFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult traceDownFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalystNative.jni_TraceDownFromNode(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult traceUpFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalystNative.jni_TraceUpFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult traceUpFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalystNative.jni_TraceUpFromNode(getHandle(), arg0, arg1, arg2);
	}
}
