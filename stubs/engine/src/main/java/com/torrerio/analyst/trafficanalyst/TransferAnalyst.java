package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferAnalystNative.
 */
public class TransferAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public TransferAnalyst() {
	}

	public boolean check(TransferAnalystSetting arg0) {
		return TransferAnalystNative.jni_Check(getHandle(), arg0);
	}

	public TransferSolutions findTransferSolutions(TransferAnalystParameter parameter) {
		return TransferAnalystNative.jni_FindTransferSolutions(getHandle(), parameter);
	}

	public TransferGuide getDetailInfo(com.torrerio.data.Point2D arg0, com.torrerio.data.Point2D arg1, TransferLine[] arg2) {
		return TransferAnalystNative.jni_GetDetailInfo(getHandle(), arg0, arg1, arg2);
	}

	public TransferGuide getDetailInfo(long arg0, long arg1, TransferLine[] arg2) {
		return TransferAnalystNative.jni_GetDetailInfo(getHandle(), arg0, arg1, arg2);
	}

	public boolean load(TransferAnalystSetting arg0) {
		return TransferAnalystNative.jni_Load(getHandle(), arg0);
	}
}
