package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through FacilityAnalyst3DNative.
 */
public class FacilityAnalyst3D extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalyst3D() {
	}

	public FacilityAnalystCheckResult3D check() {
		return FacilityAnalyst3DNative.jni_Check(getHandle());
	}

	public FacilityAnalystResult3D findCriticalFacilitiesUpFromEdge(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindCriticalFacilitiesUpFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D findCriticalFacilitiesUpFromNode(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindCriticalFacilitiesUpFromNode(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D findSinkFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSinkFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D findSinkFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSinkFromNode(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D findSourceFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSourceFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D findSourceFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSourceFromNode(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystSetting3D getAnalystSetting() {
		return FacilityAnalyst3DNative.jni_GetAnalystSetting(getHandle());
	}

	public boolean load() {
		return FacilityAnalyst3DNative.jni_Load(getHandle());
	}

	public void setAnalystSetting(FacilityAnalystSetting3D value) {
		FacilityAnalyst3DNative.jni_SetAnalystSetting(getHandle(), value);
	}

	public FacilityAnalystResult3D traceDownFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceDownFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D traceDownFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceDownFromNode(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D traceUpFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceUpFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public FacilityAnalystResult3D traceUpFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceUpFromNode(getHandle(), arg0, arg1, arg2);
	}
}
