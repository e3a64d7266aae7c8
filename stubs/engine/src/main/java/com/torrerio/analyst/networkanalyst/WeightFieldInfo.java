package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through WeightFieldInfoNative.
 */
public class WeightFieldInfo extends com.torrerio.data.InternalHandleDisposable {

	public WeightFieldInfo() {
	}

	public void setFTWeightField(String arg0) {
		WeightFieldInfoNative.jni_SetFTWeightField(getHandle(), arg0);
	}

	public void setName(String arg0) {
		WeightFieldInfoNative.jni_SetName(getHandle(), arg0);
	}

	public void setTFWeightField(String arg0) {
		WeightFieldInfoNative.jni_SetTFWeightField(getHandle(), arg0);
	}
}
