package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransportationAnalystParameterNative.
 */
public class TransportationAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public TransportationAnalystParameter() {
	}

	public void setBarrierEdges(int[] arg0) {
		TransportationAnalystParameterNative.jni_SetBarrierEdges(getHandle(), arg0);
	}

	public void setBarrierNodes(int[] arg0) {
		TransportationAnalystParameterNative.jni_SetBarrierNodes(getHandle(), arg0);
	}

	public void setBarrierPoints(com.torrerio.data.Point2Ds arg0) {
		TransportationAnalystParameterNative.jni_SetBarrierPoints(getHandle(), arg0);
	}

	public void setEdgesReturn(boolean arg0) {
		TransportationAnalystParameterNative.jni_SetEdgesReturn(getHandle(), arg0);
	}

	public void setNodesReturn(boolean arg0) {
		TransportationAnalystParameterNative.jni_SetNodesReturn(getHandle(), arg0);
	}

	public void setNodes(int[] arg0) {
		TransportationAnalystParameterNative.jni_SetNodes(getHandle(), arg0);
	}

	public void setPathGuidesReturn(boolean arg0) {
		TransportationAnalystParameterNative.jni_SetPathGuidesReturn(getHandle(), arg0);
	}

	public void setPoints(com.torrerio.data.Point2Ds arg0) {
		TransportationAnalystParameterNative.jni_SetPoints(getHandle(), arg0);
	}

	public void setRoutesReturn(boolean arg0) {
		TransportationAnalystParameterNative.jni_SetRoutesReturn(getHandle(), arg0);
	}

	public void setStopIndexesReturn(boolean arg0) {
		TransportationAnalystParameterNative.jni_SetStopIndexesReturn(getHandle(), arg0);
	}

	public void setTurnWeightField(String arg0) {
		TransportationAnalystParameterNative.jni_SetTurnWeightField(getHandle(), arg0);
	}

	public void setUCross(int[][] arg0) {
		TransportationAnalystParameterNative.jni_SetUCross(getHandle(), arg0);
	}

	public void setWeightName(String arg0) {
		TransportationAnalystParameterNative.jni_SetWeightName(getHandle(), arg0);
	}
}
