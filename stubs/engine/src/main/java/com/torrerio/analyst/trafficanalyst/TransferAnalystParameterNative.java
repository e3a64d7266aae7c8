package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferAnalystParameterNative {
	private TransferAnalystParameterNative() {
	}

	public static native void jni_SetEndStopID(long arg0, long arg1);

	public static native void jni_SetPreference(long arg0, com.torrerio.analyst.trafficanalyst.TransferPreference arg1);

	public static native void jni_SetSearchMode(long arg0, com.torrerio.analyst.trafficanalyst.TransferSearchMode arg1);

	public static native void jni_SetStartStopID(long arg0, long arg1);

	public static native void jni_SetTactic(long arg0, com.torrerio.analyst.trafficanalyst.TransferTactic arg1);
}
