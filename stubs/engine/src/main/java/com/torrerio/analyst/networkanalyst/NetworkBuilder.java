package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through NetworkBuilderNative.
 */
public class NetworkBuilder extends com.torrerio.data.InternalHandleDisposable {

	public NetworkBuilder() {
	}

	public static com.torrerio.data.DatasetVector buildTrafficTransferModel(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.Datasource datasource, String modelName, double distance, double angle) {
		return NetworkBuilderNative.jni_BuildTrafficTransferModel(arg0, arg1, datasource, modelName, distance, angle);
	}
}
