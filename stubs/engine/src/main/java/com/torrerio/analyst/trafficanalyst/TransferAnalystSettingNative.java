package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferAnalystSettingNative {
	private TransferAnalystSettingNative() {
	}

	public static native void jni_SetLineSetting(long handle, LineSetting value);

	public static native void jni_SetMergeTolerance(long handle, double value);

	public static native void jni_SetRelationSetting(long handle, RelationSetting value);

	public static native void jni_SetSnapTolerance(long handle, double value);

	public static native void jni_SetStopSetting(long handle, StopSetting value);

	public static native void jni_SetWalkingTolerance(long handle, double value);

	public static native void jni_SetUnit(long handle, com.torrerio.data.Unit value);
}
