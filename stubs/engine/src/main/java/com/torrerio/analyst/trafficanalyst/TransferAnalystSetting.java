package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TransferAnalystSettingNative.
 */
public class TransferAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TransferAnalystSetting() {
	}

	public void setLineSetting(LineSetting value) {
		TransferAnalystSettingNative.jni_SetLineSetting(getHandle(), value);
	}

	public void setMergeTolerance(double value) {
		TransferAnalystSettingNative.jni_SetMergeTolerance(getHandle(), value);
	}

	public void setRelationSetting(RelationSetting value) {
		TransferAnalystSettingNative.jni_SetRelationSetting(getHandle(), value);
	}

	public void setSnapTolerance(double value) {
		TransferAnalystSettingNative.jni_SetSnapTolerance(getHandle(), value);
	}

	public void setStopSetting(StopSetting value) {
		TransferAnalystSettingNative.jni_SetStopSetting(getHandle(), value);
	}

	public void setWalkingTolerance(double value) {
		TransferAnalystSettingNative.jni_SetWalkingTolerance(getHandle(), value);
	}

	public void setUnit(com.torrerio.data.Unit value) {
		TransferAnalystSettingNative.jni_SetUnit(getHandle(), value);
	}
}
