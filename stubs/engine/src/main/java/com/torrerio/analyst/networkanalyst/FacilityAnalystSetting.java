package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * FacilityAnalystSettingNative.
 */
public class FacilityAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalystSetting() {
	}

	public void setBarrierEdges(int[] value) {
		FacilityAnalystSettingNative.jni_SetBarrierEdges(getHandle(), value);
	}

	public void setBarrierNodes(int[] value) {
		FacilityAnalystSettingNative.jni_SetBarrierNodes(getHandle(), value);
	}

	public void setDirectionField(String value) {
		FacilityAnalystSettingNative.jni_SetDirectionField(getHandle(), value);
	}

	public void setEdgeIDField(String value) {
		FacilityAnalystSettingNative.jni_SetEdgeIDField(getHandle(), value);
	}

	public void setFNodeIDField(String value) {
		FacilityAnalystSettingNative.jni_SetFNodeIDField(getHandle(), value);
	}

	public void setNetworkDataset(com.torrerio.data.DatasetVector value) {
		FacilityAnalystSettingNative.jni_SetNetworkDataset(getHandle(), value);
	}

	public void setNodeIDField(String value) {
		FacilityAnalystSettingNative.jni_SetNodeIDField(getHandle(), value);
	}

	public void setTNodeIDField(String value) {
		FacilityAnalystSettingNative.jni_SetTNodeIDField(getHandle(), value);
	}

	public void setTolerance(double value) {
		FacilityAnalystSettingNative.jni_SetTolerance(getHandle(), value);
	}

	public void setWeightFieldInfos(WeightFieldInfos value) {
		FacilityAnalystSettingNative.jni_SetWeightFieldInfos(getHandle(), value);
	}
}
