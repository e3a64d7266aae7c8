package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferAnalystSettingNative.
 */
public class TransferAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TransferAnalystSetting() {
	}

	public void setLineSetting(com.torrerio.analyst.trafficanalyst.LineSetting arg0) {
		TransferAnalystSettingNative.jni_SetLineSetting(getHandle(), arg0);
	}

	public void setMergeTolerance(double arg0) {
		TransferAnalystSettingNative.jni_SetMergeTolerance(getHandle(), arg0);
	}

	public void setRelationSetting(com.torrerio.analyst.trafficanalyst.RelationSetting arg0) {
		TransferAnalystSettingNative.jni_SetRelationSetting(getHandle(), arg0);
	}

	public void setSnapTolerance(double arg0) {
		TransferAnalystSettingNative.jni_SetSnapTolerance(getHandle(), arg0);
	}

	public void setStopSetting(com.torrerio.analyst.trafficanalyst.StopSetting arg0) {
		TransferAnalystSettingNative.jni_SetStopSetting(getHandle(), arg0);
	}

	public void setWalkingTolerance(double arg0) {
		TransferAnalystSettingNative.jni_SetWalkingTolerance(getHandle(), arg0);
	}
}
