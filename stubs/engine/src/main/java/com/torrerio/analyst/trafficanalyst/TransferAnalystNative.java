package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferAnalystNative {
	private TransferAnalystNative() {
	}

	public static native boolean jni_Check(long handle, TransferAnalystSetting arg0);

	public static native TransferSolutions jni_FindTransferSolutions(long handle, TransferAnalystParameter parameter);

	public static native TransferGuide jni_GetDetailInfo(long handle, com.torrerio.data.Point2D arg0, com.torrerio.data.Point2D arg1, TransferLine[] arg2);

	public static native TransferGuide jni_GetDetailInfo(long handle, long arg0, long arg1, TransferLine[] arg2);

	public static native boolean jni_Load(long handle, TransferAnalystSetting arg0);
}
