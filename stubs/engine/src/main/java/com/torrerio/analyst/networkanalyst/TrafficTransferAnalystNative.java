package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrafficTransferAnalystNative {
	private TrafficTransferAnalystNative() {
	}

	public static native int[] jni_FindLines(long handle, int stopID);

	public static native int[] jni_FindStops(long handle, int lineID);

	public static native TrafficTransferAnalystResult jni_FindTransferPath(long handle, TrafficTransferAnalystParameter trafficTransferAnalystParameter);

	public static native boolean jni_LoadModel(long handle);

	public static native void jni_SetAnalystSetting(long handle, TrafficTransferAnalystSetting value);
}
