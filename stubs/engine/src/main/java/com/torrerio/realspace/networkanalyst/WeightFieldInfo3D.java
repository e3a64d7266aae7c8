package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through WeightFieldInfo3DNative.
 */
public class WeightFieldInfo3D extends com.torrerio.data.InternalHandleDisposable {

	public WeightFieldInfo3D() {
	}

	public void setFTWeightField(String arg0) {
		WeightFieldInfo3DNative.jni_SetFTWeightField(getHandle(), arg0);
	}

	public void setName(String arg0) {
		WeightFieldInfo3DNative.jni_SetName(getHandle(), arg0);
	}

	public void setTFWeightField(String arg0) {
		WeightFieldInfo3DNative.jni_SetTFWeightField(getHandle(), arg0);
	}
}
