package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TransferAnalystParameterNative.
 */
public class TransferAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public TransferAnalystParameter() {
	}

	public void setEndStopID(long value) {
		TransferAnalystParameterNative.jni_SetEndStopID(getHandle(), value);
	}

	public void setPreference(TransferPreference value) {
		TransferAnalystParameterNative.jni_SetPreference(getHandle(), value);
	}

	public void setSearchMode(TransferSearchMode value) {
		TransferAnalystParameterNative.jni_SetSearchMode(getHandle(), value);
	}

	public void setStartStopID(long value) {
		TransferAnalystParameterNative.jni_SetStartStopID(getHandle(), value);
	}

	public void setTactic(TransferTactic value) {
		TransferAnalystParameterNative.jni_SetTactic(getHandle(), value);
	}
}
