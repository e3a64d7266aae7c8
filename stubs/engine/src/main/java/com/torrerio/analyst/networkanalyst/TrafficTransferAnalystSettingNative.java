package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrafficTransferAnalystSettingNative {
	private TrafficTransferAnalystSettingNative() {
	}

	public static native void jni_SetLineDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetLineNameField(long arg0, String arg1);

	public static native void jni_SetModelDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetStopDataset(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetStopNameField(long arg0, String arg1);

	public static native void jni_SetWeightFields(long arg0, String[] arg1);
}
