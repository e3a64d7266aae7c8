package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through WeightFieldInfoNative.
 */
public class WeightFieldInfo extends com.torrerio.data.InternalHandleDisposable {

	public WeightFieldInfo() {
	}

	public void setFTWeightField(String value) {
		WeightFieldInfoNative.jni_SetFTWeightField(getHandle(), value);
	}

	public void setName(String value) {
		WeightFieldInfoNative.jni_SetName(getHandle(), value);
	}

	public void setTFWeightField(String value) {
		WeightFieldInfoNative.jni_SetTFWeightField(getHandle(), value);
	}
}
