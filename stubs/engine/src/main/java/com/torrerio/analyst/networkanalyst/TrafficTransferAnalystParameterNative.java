package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrafficTransferAnalystParameterNative {
	private TrafficTransferAnalystParameterNative() {
	}

	public static native void jni_SetEndStopID(long handle, int value);

	public static native void jni_SetMaxTransferGuideCount(long handle, int value);

	public static native void jni_SetPriorLines(long handle, int[] value);

	public static native void jni_SetStartStopID(long handle, int value);

	public static native void jni_SetWeightField(long handle, String value);
}
