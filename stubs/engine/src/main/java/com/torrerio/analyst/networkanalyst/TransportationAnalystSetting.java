package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransportationAnalystSettingNative.
 */
public class TransportationAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TransportationAnalystSetting() {
	}

	public TransportationAnalystSetting(com.torrerio.analyst.networkanalyst.TransportationAnalystSetting arg0) {
		setHandle(TransportationAnalystSettingNative.jni_New(arg0), true);
	}

	public com.torrerio.data.DatasetVector getNetworkDataset() {
		return TransportationAnalystSettingNative.jni_GetNetworkDataset(getHandle());
	}

	public com.torrerio.data.DatasetVector getTurnDataset() {
		return TransportationAnalystSettingNative.jni_GetTurnDataset(getHandle());
	}

	public void setBarrierEdges(int[] arg0) {
		TransportationAnalystSettingNative.jni_SetBarrierEdges(getHandle(), arg0);
	}

	public void setBarrierNodes(int[] arg0) {
		TransportationAnalystSettingNative.jni_SetBarrierNodes(getHandle(), arg0);
	}

	public void setEdgeIDField(String arg0) {
		TransportationAnalystSettingNative.jni_SetEdgeIDField(getHandle(), arg0);
	}

	public void setEdgeNameField(String arg0) {
		TransportationAnalystSettingNative.jni_SetEdgeNameField(getHandle(), arg0);
	}

	public void setFNodeIDField(String arg0) {
		TransportationAnalystSettingNative.jni_SetFNodeIDField(getHandle(), arg0);
	}

	public void setFTSingleWayRuleValues(String[] arg0) {
		TransportationAnalystSettingNative.jni_SetFTSingleWayRuleValues(getHandle(), arg0);
	}

	public void setNetworkDataset(com.torrerio.data.DatasetVector arg0) {
		TransportationAnalystSettingNative.jni_SetNetworkDataset(getHandle(), arg0);
	}

	public void setNodeIDField(String arg0) {
		TransportationAnalystSettingNative.jni_SetNodeIDField(getHandle(), arg0);
	}

	public void setNodeNameField(String arg0) {
		TransportationAnalystSettingNative.jni_SetNodeNameField(getHandle(), arg0);
	}

	public void setProhibitedWayRuleValues(String[] arg0) {
		TransportationAnalystSettingNative.jni_SetProhibitedWayRuleValues(getHandle(), arg0);
	}

	public void setRuleField(String arg0) {
		TransportationAnalystSettingNative.jni_SetRuleField(getHandle(), arg0);
	}

	public void setTFSingleWayRuleValues(String[] arg0) {
		TransportationAnalystSettingNative.jni_SetTFSingleWayRuleValues(getHandle(), arg0);
	}

	public void setTNodeIDField(String arg0) {
		TransportationAnalystSettingNative.jni_SetTNodeIDField(getHandle(), arg0);
	}

	public void setTolerance(double arg0) {
		TransportationAnalystSettingNative.jni_SetTolerance(getHandle(), arg0);
	}

	public void setTurnDataset(com.torrerio.data.DatasetVector arg0) {
		TransportationAnalystSettingNative.jni_SetTurnDataset(getHandle(), arg0);
	}

	public void setTurnFEdgeIDField(String arg0) {
		TransportationAnalystSettingNative.jni_SetTurnFEdgeIDField(getHandle(), arg0);
	}

	public void setTurnNodeIDField(String arg0) {
		TransportationAnalystSettingNative.jni_SetTurnNodeIDField(getHandle(), arg0);
	}

	public void setTurnTEdgeIDField(String arg0) {
		TransportationAnalystSettingNative.jni_SetTurnTEdgeIDField(getHandle(), arg0);
	}

	public void setTurnWeightFields(String[] arg0) {
		TransportationAnalystSettingNative.jni_SetTurnWeightFields(getHandle(), arg0);
	}

	public void setTwoWayRuleValues(String[] arg0) {
		TransportationAnalystSettingNative.jni_SetTwoWayRuleValues(getHandle(), arg0);
	}

	public void setWeightFieldInfos(com.torrerio.analyst.networkanalyst.WeightFieldInfos arg0) {
		TransportationAnalystSettingNative.jni_SetWeightFieldInfos(getHandle(), arg0);
	}
}
