package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TransportationAnalystCheckResultNative.
 */
public class TransportationAnalystCheckResult extends com.torrerio.data.InternalHandleDisposable {

	public TransportationAnalystCheckResult() {
	}

	public java.util.Map<Integer,Integer> getArcErrorInfos() {
		return TransportationAnalystCheckResultNative.jni_GetArcErrorInfos(getHandle());
	}

	public java.util.Map<Integer,Integer> getNodeErrorInfos() {
		return TransportationAnalystCheckResultNative.jni_GetNodeErrorInfos(getHandle());
	}

	public java.util.Map<Integer,Integer> getTurnErrorInfos() {
		return TransportationAnalystCheckResultNative.jni_GetTurnErrorInfos(getHandle());
	}
}
