package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TransportationAnalystParameterNative.
 */
public class TransportationAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public TransportationAnalystParameter() {
	}

	public void setBarrierEdges(int[] value) {
		TransportationAnalystParameterNative.jni_SetBarrierEdges(getHandle(), value);
	}

	public void setBarrierNodes(int[] value) {
		TransportationAnalystParameterNative.jni_SetBarrierNodes(getHandle(), value);
	}

	public void setBarrierPoints(com.torrerio.data.Point2Ds value) {
		TransportationAnalystParameterNative.jni_SetBarrierPoints(getHandle(), value);
	}

	public void setEdgesReturn(boolean value) {
		TransportationAnalystParameterNative.jni_SetEdgesReturn(getHandle(), value);
	}

	public void setNodesReturn(boolean value) {
		TransportationAnalystParameterNative.jni_SetNodesReturn(getHandle(), value);
	}

	public void setNodes(int[] value) {
		TransportationAnalystParameterNative.jni_SetNodes(getHandle(), value);
	}

	public void setPathGuidesReturn(boolean value) {
		TransportationAnalystParameterNative.jni_SetPathGuidesReturn(getHandle(), value);
	}

	public void setPoints(com.torrerio.data.Point2Ds value) {
		TransportationAnalystParameterNative.jni_SetPoints(getHandle(), value);
	}

	public void setRoutesReturn(boolean value) {
		TransportationAnalystParameterNative.jni_SetRoutesReturn(getHandle(), value);
	}

	public void setStopIndexesReturn(boolean value) {
		TransportationAnalystParameterNative.jni_SetStopIndexesReturn(getHandle(), value);
	}

	public void setTurnWeightField(String value) {
		TransportationAnalystParameterNative.jni_SetTurnWeightField(getHandle(), value);
	}

	public void setUCross(int[][] value) {
		TransportationAnalystParameterNative.jni_SetUCross(getHandle(), value);
	}

	public void setWeightName(String value) {
		TransportationAnalystParameterNative.jni_SetWeightName(getHandle(), value);
	}
}
