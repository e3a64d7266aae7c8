package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through RelationSettingNative.
 */
public class RelationSetting extends com.torrerio.data.InternalHandleDisposable {

	public RelationSetting() {
	}

	public void setDatasetNetwork(com.torrerio.data.DatasetVector value) {
		RelationSettingNative.jni_SetDatasetNetwork(getHandle(), value);
	}

	public void setDatasetPath(com.torrerio.data.DatasetVector value) {
		RelationSettingNative.jni_SetDatasetPath(getHandle(), value);
	}

	public void setDataset(com.torrerio.data.DatasetVector value) {
		RelationSettingNative.jni_SetDataset(getHandle(), value);
	}

	public void setEdgeIDField(String value) {
		RelationSettingNative.jni_SetEdgeIDField(getHandle(), value);
	}

	public void setExitIDField(String value) {
		RelationSettingNative.jni_SetExitIDField(getHandle(), value);
	}

	public void setExitNameCField(String value) {
		RelationSettingNative.jni_SetExitNameCField(getHandle(), value);
	}

	public void setExitNamePYField(String value) {
		RelationSettingNative.jni_SetExitNamePYField(getHandle(), value);
	}

	public void setFNodeIDField(String value) {
		RelationSettingNative.jni_SetFNodeIDField(getHandle(), value);
	}

	public void setLineIDField(String value) {
		RelationSettingNative.jni_SetLineIDField(getHandle(), value);
	}

	public void setNodeIDField(String value) {
		RelationSettingNative.jni_SetNodeIDField(getHandle(), value);
	}

	public void setSerialNumField(String value) {
		RelationSettingNative.jni_SetSerialNumField(getHandle(), value);
	}

	public void setStationIDField(String value) {
		RelationSettingNative.jni_SetStationIDField(getHandle(), value);
	}

	public void setStopIDField(String value) {
		RelationSettingNative.jni_SetStopIDField(getHandle(), value);
	}

	public void setTNodeIDField(String value) {
		RelationSettingNative.jni_SetTNodeIDField(getHandle(), value);
	}
}
