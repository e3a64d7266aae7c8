package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through FacilityAnalystSettingNative.
 */
public class FacilityAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalystSetting() {
	}

	public void setBarrierEdges(int[] arg0) {
		FacilityAnalystSettingNative.jni_SetBarrierEdges(getHandle(), arg0);
	}

	public void setBarrierNodes(int[] arg0) {
		FacilityAnalystSettingNative.jni_SetBarrierNodes(getHandle(), arg0);
	}

	public void setDirectionField(String arg0) {
		FacilityAnalystSettingNative.jni_SetDirectionField(getHandle(), arg0);
	}

	public void setEdgeIDField(String arg0) {
		FacilityAnalystSettingNative.jni_SetEdgeIDField(getHandle(), arg0);
	}

	public void setFNodeIDField(String arg0) {
		FacilityAnalystSettingNative.jni_SetFNodeIDField(getHandle(), arg0);
	}

	public void setNetworkDataset(com.torrerio.data.DatasetVector arg0) {
		FacilityAnalystSettingNative.jni_SetNetworkDataset(getHandle(), arg0);
	}

	public void setNodeIDField(String arg0) {
		FacilityAnalystSettingNative.jni_SetNodeIDField(getHandle(), arg0);
	}

	public void setTNodeIDField(String arg0) {
		FacilityAnalystSettingNative.jni_SetTNodeIDField(getHandle(), arg0);
	}

	public void setTolerance(double arg0) {
		FacilityAnalystSettingNative.jni_SetTolerance(getHandle(), arg0);
	}

	public void setWeightFieldInfos(com.torrerio.analyst.networkanalyst.WeightFieldInfos arg0) {
		FacilityAnalystSettingNative.jni_SetWeightFieldInfos(getHandle(), arg0);
	}
}
