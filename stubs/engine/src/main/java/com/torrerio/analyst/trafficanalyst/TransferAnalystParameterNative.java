package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferAnalystParameterNative {
	private TransferAnalystParameterNative() {
	}

	public static native void jni_SetEndStopID(long handle, long value);

	public static native void jni_SetPreference(long handle, TransferPreference value);

	public static native void jni_SetSearchMode(long handle, TransferSearchMode value);

	public static native void jni_SetStartStopID(long handle, long value);

	public static native void jni_SetTactic(long handle, TransferTactic value);

	public static native void jni_SetEndPosition(long handle, com.torrerio.data.Point2D value);

	public static native void jni_SetEvadeLines(long handle, long[] value);

	public static native void jni_SetEvadeStops(long handle, long[] value);

	public static native void jni_SetPriorLines(long handle, long[] value);

	public static native void jni_SetPriorStops(long handle, long[] value);

	public static native void jni_SetSolutionCount(long handle, int value);

	public static native void jni_SetStartPosition(long handle, com.torrerio.data.Point2D value);

	public static native void jni_SetTravelTime(long handle, java.util.Date value);

	public static native void jni_SetWalkingRatio(long handle, double value);
}
