package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TrafficTransferAnalystSettingNative.
 */
public class TrafficTransferAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TrafficTransferAnalystSetting() {
	}

	public void setLineDataset(com.torrerio.data.DatasetVector arg0) {
		TrafficTransferAnalystSettingNative.jni_SetLineDataset(getHandle(), arg0);
	}

	public void setLineNameField(String arg0) {
		TrafficTransferAnalystSettingNative.jni_SetLineNameField(getHandle(), arg0);
	}

	public void setModelDataset(com.torrerio.data.DatasetVector arg0) {
		TrafficTransferAnalystSettingNative.jni_SetModelDataset(getHandle(), arg0);
	}

	public void setStopDataset(com.torrerio.data.DatasetVector arg0) {
		TrafficTransferAnalystSettingNative.jni_SetStopDataset(getHandle(), arg0);
	}

	public void setStopNameField(String arg0) {
		TrafficTransferAnalystSettingNative.jni_SetStopNameField(getHandle(), arg0);
	}

	public void setWeightFields(String[] arg0) {
		TrafficTransferAnalystSettingNative.jni_SetWeightFields(getHandle(), arg0);
	}
}
