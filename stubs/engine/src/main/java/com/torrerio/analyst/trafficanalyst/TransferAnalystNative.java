package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferAnalystNative {
	private TransferAnalystNative() {
	}

	public static native boolean jni_Check(long arg0, com.torrerio.analyst.trafficanalyst.TransferAnalystSetting arg1);

	public static native com.torrerio.analyst.trafficanalyst.TransferSolutions jni_FindTransferSolutions(long arg0, com.torrerio.analyst.trafficanalyst.TransferAnalystParameter arg1);

	public static native com.torrerio.analyst.trafficanalyst.TransferGuide jni_GetDetailInfo(long arg0, com.torrerio.data.Point2D arg1, com.torrerio.data.Point2D arg2, com.torrerio.analyst.trafficanalyst.TransferLine[] arg3);

	public static native com.torrerio.analyst.trafficanalyst.TransferGuide jni_GetDetailInfo(long arg0, long arg1, long arg2, com.torrerio.analyst.trafficanalyst.TransferLine[] arg3);

	public static native boolean jni_Load(long arg0, com.torrerio.analyst.trafficanalyst.TransferAnalystSetting arg1);
}
