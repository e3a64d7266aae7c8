package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TrafficTransferAnalystSettingNative.
 */
public class TrafficTransferAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TrafficTransferAnalystSetting() {
	}

	public void setLineDataset(com.torrerio.data.DatasetVector value) {
		TrafficTransferAnalystSettingNative.jni_SetLineDataset(getHandle(), value);
	}

	public void setLineNameField(String value) {
		TrafficTransferAnalystSettingNative.jni_SetLineNameField(getHandle(), value);
	}

	public void setModelDataset(com.torrerio.data.DatasetVector value) {
		TrafficTransferAnalystSettingNative.jni_SetModelDataset(getHandle(), value);
	}

	public void setStopDataset(com.torrerio.data.DatasetVector value) {
		TrafficTransferAnalystSettingNative.jni_SetStopDataset(getHandle(), value);
	}

	public void setStopNameField(String value) {
		TrafficTransferAnalystSettingNative.jni_SetStopNameField(getHandle(), value);
	}

	public void setWeightFields(String[] value) {
		TrafficTransferAnalystSettingNative.jni_SetWeightFields(getHandle(), value);
	}
}
