package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrafficTransferAnalystNative {
	private TrafficTransferAnalystNative() {
	}

	public static native int[] jni_FindLines(long arg0, int arg1);

	public static native int[] jni_FindStops(long arg0, int arg1);

	public static native com.torrerio.analyst.networkanalyst.TrafficTransferAnalystResult jni_FindTransferPath(long arg0, com.torrerio.analyst.networkanalyst.TrafficTransferAnalystParameter arg1);

	public static native boolean jni_LoadModel(long arg0);

	public static native void jni_SetAnalystSetting(long arg0, com.torrerio.analyst.networkanalyst.TrafficTransferAnalystSetting arg1);
}
