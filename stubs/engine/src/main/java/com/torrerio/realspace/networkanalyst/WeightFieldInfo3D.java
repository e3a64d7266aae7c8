package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through WeightFieldInfo3DNative.
 */
public class WeightFieldInfo3D extends com.torrerio.data.InternalHandleDisposable {

	public WeightFieldInfo3D() {
	}

	public void setFTWeightField(String value) {
		WeightFieldInfo3DNative.jni_SetFTWeightField(getHandle(), value);
	}

	public void setName(String value) {
		WeightFieldInfo3DNative.jni_SetName(getHandle(), value);
	}

	public void setTFWeightField(String value) {
		WeightFieldInfo3DNative.jni_SetTFWeightField(getHandle(), value);
	}
}
