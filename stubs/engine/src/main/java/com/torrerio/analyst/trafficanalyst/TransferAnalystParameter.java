package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferAnalystParameterNative.
 */
public class TransferAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public TransferAnalystParameter() {
	}

	public void setEndStopID(long arg0) {
		TransferAnalystParameterNative.jni_SetEndStopID(getHandle(), arg0);
	}

	public void setPreference(com.torrerio.analyst.trafficanalyst.TransferPreference arg0) {
		TransferAnalystParameterNative.jni_SetPreference(getHandle(), arg0);
	}

	public void setSearchMode(com.torrerio.analyst.trafficanalyst.TransferSearchMode arg0) {
		TransferAnalystParameterNative.jni_SetSearchMode(getHandle(), arg0);
	}

	public void setStartStopID(long arg0) {
		TransferAnalystParameterNative.jni_SetStartStopID(getHandle(), arg0);
	}

	public void setTactic(com.torrerio.analyst.trafficanalyst.TransferTactic arg0) {
		TransferAnalystParameterNative.jni_SetTactic(getHandle(), arg0);
	}
}
