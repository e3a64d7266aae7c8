package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * FacilityAnalystCheckResult3DNative.
 */
public class FacilityAnalystCheckResult3D extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalystCheckResult3D() {
	}

	public java.util.Map<Integer,Integer> getArcErrorInfos() {
		return FacilityAnalystCheckResult3DNative.jni_GetArcErrorInfos(getHandle());
	}

	public java.util.Map<Integer,Integer> getNodeErrorInfos() {
		return FacilityAnalystCheckResult3DNative.jni_GetNodeErrorInfos(getHandle());
	}
}
