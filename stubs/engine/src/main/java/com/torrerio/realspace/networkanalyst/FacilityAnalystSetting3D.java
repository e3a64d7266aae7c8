package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through FacilityAnalystSetting3DNative.
 */
public class FacilityAnalystSetting3D extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalystSetting3D() {
	}

	public com.torrerio.data.DatasetVector getNetworkDataset() {
		return FacilityAnalystSetting3DNative.jni_GetNetworkDataset(getHandle());
	}

	public void setBarrierEdges(int[] arg0) {
		FacilityAnalystSetting3DNative.jni_SetBarrierEdges(getHandle(), arg0);
	}

	public void setBarrierNodes(int[] arg0) {
		FacilityAnalystSetting3DNative.jni_SetBarrierNodes(getHandle(), arg0);
	}

	public void setDirectionField(String arg0) {
		FacilityAnalystSetting3DNative.jni_SetDirectionField(getHandle(), arg0);
	}

	public void setEdgeIDField(String arg0) {
		FacilityAnalystSetting3DNative.jni_SetEdgeIDField(getHandle(), arg0);
	}

	public void setFNodeIDField(String arg0) {
		FacilityAnalystSetting3DNative.jni_SetFNodeIDField(getHandle(), arg0);
	}

	public void setNetworkDataset(com.torrerio.data.DatasetVector arg0) {
		FacilityAnalystSetting3DNative.jni_SetNetworkDataset(getHandle(), arg0);
	}

	public void setNodeIDField(String arg0) {
		FacilityAnalystSetting3DNative.jni_SetNodeIDField(getHandle(), arg0);
	}

	public void setTNodeIDField(String arg0) {
		FacilityAnalystSetting3DNative.jni_SetTNodeIDField(getHandle(), arg0);
	}

	public void setTolerance(double arg0) {
		FacilityAnalystSetting3DNative.jni_SetTolerance(getHandle(), arg0);
	}

	public void setWeightFieldInfos(com.torrerio.realspace.networkanalyst.WeightFieldInfos3D arg0) {
		FacilityAnalystSetting3DNative.jni_SetWeightFieldInfos(getHandle(), arg0);
	}
}
