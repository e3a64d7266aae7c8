package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through RelationSettingNative.
 */
public class RelationSetting extends com.torrerio.data.InternalHandleDisposable {

	public RelationSetting() {
	}

	public void setDatasetNetwork(com.torrerio.data.DatasetVector arg0) {
		RelationSettingNative.jni_SetDatasetNetwork(getHandle(), arg0);
	}

	public void setDatasetPath(com.torrerio.data.DatasetVector arg0) {
		RelationSettingNative.jni_SetDatasetPath(getHandle(), arg0);
	}

	public void setDataset(com.torrerio.data.DatasetVector arg0) {
		RelationSettingNative.jni_SetDataset(getHandle(), arg0);
	}

	public void setEdgeIDField(String arg0) {
		RelationSettingNative.jni_SetEdgeIDField(getHandle(), arg0);
	}

	public void setExitIDField(String arg0) {
		RelationSettingNative.jni_SetExitIDField(getHandle(), arg0);
	}

	public void setExitNameCField(String arg0) {
		RelationSettingNative.jni_SetExitNameCField(getHandle(), arg0);
	}

	public void setExitNamePYField(String arg0) {
		RelationSettingNative.jni_SetExitNamePYField(getHandle(), arg0);
	}

	public void setFNodeIDField(String arg0) {
		RelationSettingNative.jni_SetFNodeIDField(getHandle(), arg0);
	}

	public void setLineIDField(String arg0) {
		RelationSettingNative.jni_SetLineIDField(getHandle(), arg0);
	}

	public void setNodeIDField(String arg0) {
		RelationSettingNative.jni_SetNodeIDField(getHandle(), arg0);
	}

	public void setSerialNumField(String arg0) {
		RelationSettingNative.jni_SetSerialNumField(getHandle(), arg0);
	}

	public void setStationIDField(String arg0) {
		RelationSettingNative.jni_SetStationIDField(getHandle(), arg0);
	}

	public void setStopIDField(String arg0) {
		RelationSettingNative.jni_SetStopIDField(getHandle(), arg0);
	}

	public void setTNodeIDField(String arg0) {
		RelationSettingNative.jni_SetTNodeIDField(getHandle(), arg0);
	}
}
