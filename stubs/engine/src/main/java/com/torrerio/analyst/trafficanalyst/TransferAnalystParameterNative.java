package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferAnalystParameterNative {
	private TransferAnalystParameterNative() {
	}

	public static native void jni_SetEndStopID(long handle, long arg0);

	public static native void jni_SetPreference(long handle, TransferPreference arg0);

	public static native void jni_SetSearchMode(long handle, TransferSearchMode arg0);

	public static native void jni_SetStartStopID(long handle, long arg0);

	public static native void jni_SetTactic(long handle, TransferTactic arg0);

	public static native void jni_SetEndPosition(long handle, com.torrerio.data.Point2D arg0);

	public static native void jni_SetEvadeLines(long handle, long[] arg0);

	public static native void jni_SetEvadeStops(long handle, long[] arg0);

	public static native void jni_SetPriorLines(long handle, long[] arg0);

	public static native void jni_SetPriorStops(long handle, long[] arg0);

	public static native void jni_SetSolutionCount(long handle, int arg0);

	public static native void jni_SetStartPosition(long handle, com.torrerio.data.Point2D arg0);

	public static native void jni_SetTravelTime(long handle, java.util.Date arg0);

	public static native void jni_SetWalkingRatio(long handle, double arg0);
}
