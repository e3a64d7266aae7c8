package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class NetworkBuilderNative {
	private NetworkBuilderNative() {
	}

	public static native com.torrerio.data.DatasetVector jni_BuildTrafficTransferModel(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.Datasource datasource, String modelName, double distance, double angle);
}
