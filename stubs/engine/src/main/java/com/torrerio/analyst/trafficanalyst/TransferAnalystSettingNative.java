package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferAnalystSettingNative {
	private TransferAnalystSettingNative() {
	}

	public static native void jni_SetLineSetting(long arg0, com.torrerio.analyst.trafficanalyst.LineSetting arg1);

	public static native void jni_SetMergeTolerance(long arg0, double arg1);

	public static native void jni_SetRelationSetting(long arg0, com.torrerio.analyst.trafficanalyst.RelationSetting arg1);

	public static native void jni_SetSnapTolerance(long arg0, double arg1);

	public static native void jni_SetStopSetting(long arg0, com.torrerio.analyst.trafficanalyst.StopSetting arg1);

	public static native void jni_SetWalkingTolerance(long arg0, double arg1);
}
