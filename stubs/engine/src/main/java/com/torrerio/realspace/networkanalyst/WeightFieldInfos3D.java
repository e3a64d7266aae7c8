package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through WeightFieldInfos3DNative.
 */
public class WeightFieldInfos3D extends com.torrerio.data.InternalHandleDisposable {

	public WeightFieldInfos3D() {
	}

	public void add(WeightFieldInfo3D arg0) {
		WeightFieldInfos3DNative.jni_Add(getHandle(), arg0);
	}
}
