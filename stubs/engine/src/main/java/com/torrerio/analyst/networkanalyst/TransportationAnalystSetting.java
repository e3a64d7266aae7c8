package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TransportationAnalystSettingNative.
 */
public class TransportationAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TransportationAnalystSetting() {
	}

	public TransportationAnalystSetting(TransportationAnalystSetting arg0) {
		setHandle(TransportationAnalystSettingNative.jni_New(arg0), true);
	}

	public com.torrerio.data.DatasetVector getNetworkDataset() {
		return TransportationAnalystSettingNative.jni_GetNetworkDataset(getHandle());
	}

	public com.torrerio.data.DatasetVector getTurnDataset() {
		return TransportationAnalystSettingNative.jni_GetTurnDataset(getHandle());
	}

	public void setBarrierEdges(int[] value) {
		TransportationAnalystSettingNative.jni_SetBarrierEdges(getHandle(), value);
	}

	public void setBarrierNodes(int[] value) {
		TransportationAnalystSettingNative.jni_SetBarrierNodes(getHandle(), value);
	}

	public void setEdgeIDField(String value) {
		TransportationAnalystSettingNative.jni_SetEdgeIDField(getHandle(), value);
	}

	public void setEdgeNameField(String value) {
		TransportationAnalystSettingNative.jni_SetEdgeNameField(getHandle(), value);
	}

	public void setFNodeIDField(String value) {
		TransportationAnalystSettingNative.jni_SetFNodeIDField(getHandle(), value);
	}

	public void setFTSingleWayRuleValues(String[] value) {
		TransportationAnalystSettingNative.jni_SetFTSingleWayRuleValues(getHandle(), value);
	}

	public void setNetworkDataset(com.torrerio.data.DatasetVector value) {
		TransportationAnalystSettingNative.jni_SetNetworkDataset(getHandle(), value);
	}

	public void setNodeIDField(String value) {
		TransportationAnalystSettingNative.jni_SetNodeIDField(getHandle(), value);
	}

	public void setNodeNameField(String value) {
		TransportationAnalystSettingNative.jni_SetNodeNameField(getHandle(), value);
	}

	public void setProhibitedWayRuleValues(String[] value) {
		TransportationAnalystSettingNative.jni_SetProhibitedWayRuleValues(getHandle(), value);
	}

	public void setRuleField(String value) {
		TransportationAnalystSettingNative.jni_SetRuleField(getHandle(), value);
	}

	public void setTFSingleWayRuleValues(String[] value) {
		TransportationAnalystSettingNative.jni_SetTFSingleWayRuleValues(getHandle(), value);
	}

	public void setTNodeIDField(String value) {
		TransportationAnalystSettingNative.jni_SetTNodeIDField(getHandle(), value);
	}

	public void setTolerance(double value) {
		TransportationAnalystSettingNative.jni_SetTolerance(getHandle(), value);
	}

	public void setTurnDataset(com.torrerio.data.DatasetVector value) {
		TransportationAnalystSettingNative.jni_SetTurnDataset(getHandle(), value);
	}

	public void setTurnFEdgeIDField(String value) {
		TransportationAnalystSettingNative.jni_SetTurnFEdgeIDField(getHandle(), value);
	}

	public void setTurnNodeIDField(String value) {
		TransportationAnalystSettingNative.jni_SetTurnNodeIDField(getHandle(), value);
	}

	public void setTurnTEdgeIDField(String value) {
		TransportationAnalystSettingNative.jni_SetTurnTEdgeIDField(getHandle(), value);
	}

	public void setTurnWeightFields(String[] value) {
		TransportationAnalystSettingNative.jni_SetTurnWeightFields(getHandle(), value);
	}

	public void setTwoWayRuleValues(String[] value) {
		TransportationAnalystSettingNative.jni_SetTwoWayRuleValues(getHandle(), value);
	}

	public void setWeightFieldInfos(WeightFieldInfos value) {
		TransportationAnalystSettingNative.jni_SetWeightFieldInfos(getHandle(), value);
	}
}
