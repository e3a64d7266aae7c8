package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrafficTransferAnalystParameterNative {
	private TrafficTransferAnalystParameterNative() {
	}

	public static native void jni_SetEndStopID(long arg0, int arg1);

	public static native void jni_SetMaxTransferGuideCount(long arg0, int arg1);

	public static native void jni_SetStartStopID(long arg0, int arg1);

	public static native void jni_SetWeightField(long arg0, String arg1);
}
