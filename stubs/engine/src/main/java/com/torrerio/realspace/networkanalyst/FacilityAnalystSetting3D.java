package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * FacilityAnalystSetting3DNative.
 */
public class FacilityAnalystSetting3D extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalystSetting3D() {
	}

	public com.torrerio.data.DatasetVector getNetworkDataset() {
		return FacilityAnalystSetting3DNative.jni_GetNetworkDataset(getHandle());
	}

	public void setBarrierEdges(int[] value) {
		FacilityAnalystSetting3DNative.jni_SetBarrierEdges(getHandle(), value);
	}

	public void setBarrierNodes(int[] value) {
		FacilityAnalystSetting3DNative.jni_SetBarrierNodes(getHandle(), value);
	}

	public void setDirectionField(String value) {
		FacilityAnalystSetting3DNative.jni_SetDirectionField(getHandle(), value);
	}

	public void setEdgeIDField(String value) {
		FacilityAnalystSetting3DNative.jni_SetEdgeIDField(getHandle(), value);
	}

	public void setFNodeIDField(String value) {
		FacilityAnalystSetting3DNative.jni_SetFNodeIDField(getHandle(), value);
	}

	public void setNetworkDataset(com.torrerio.data.DatasetVector value) {
		FacilityAnalystSetting3DNative.jni_SetNetworkDataset(getHandle(), value);
	}

	public void setNodeIDField(String value) {
		FacilityAnalystSetting3DNative.jni_SetNodeIDField(getHandle(), value);
	}

	public void setTNodeIDField(String value) {
		FacilityAnalystSetting3DNative.jni_SetTNodeIDField(getHandle(), value);
	}

	public void setTolerance(double value) {
		FacilityAnalystSetting3DNative.jni_SetTolerance(getHandle(), value);
	}

	public void setWeightFieldInfos(WeightFieldInfos3D value) {
		FacilityAnalystSetting3DNative.jni_SetWeightFieldInfos(getHandle(), value);
	}
}
