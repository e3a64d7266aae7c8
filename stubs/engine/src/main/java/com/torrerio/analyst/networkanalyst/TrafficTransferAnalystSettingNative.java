package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrafficTransferAnalystSettingNative {
	private TrafficTransferAnalystSettingNative() {
	}

	public static native void jni_SetLineDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetLineNameField(long handle, String value);

	public static native void jni_SetModelDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetStopDataset(long handle, com.torrerio.data.DatasetVector value);

	public static native void jni_SetStopNameField(long handle, String value);

	public static native void jni_SetWeightFields(long handle, String[] value);
}
