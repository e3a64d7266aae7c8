package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through FacilityAnalyst3DNative.
 */
public class FacilityAnalyst3D extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalyst3D() {
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystCheckResult3D check() {
		return FacilityAnalyst3DNative.jni_Check(getHandle());
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D findCriticalFacilitiesUpFromEdge(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindCriticalFacilitiesUpFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D findCriticalFacilitiesUpFromNode(int[] arg0, int arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindCriticalFacilitiesUpFromNode(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D findSinkFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSinkFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D findSinkFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSinkFromNode(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D findSourceFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSourceFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D findSourceFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_FindSourceFromNode(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystSetting3D getAnalystSetting() {
		return FacilityAnalyst3DNative.jni_GetAnalystSetting(getHandle());
	}

	public boolean load() {
		return FacilityAnalyst3DNative.jni_Load(getHandle());
	}

	public void setAnalystSetting(com.torrerio.realspace.networkanalyst.FacilityAnalystSetting3D arg0) {
		FacilityAnalyst3DNative.jni_SetAnalystSetting(getHandle(), arg0);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D traceDownFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceDownFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D traceDownFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceDownFromNode(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D traceUpFromEdge(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceUpFromEdge(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D traceUpFromNode(int arg0, String arg1, boolean arg2) {
		return FacilityAnalyst3DNative.jni_TraceUpFromNode(getHandle(), arg0, arg1, arg2);
	}
}
