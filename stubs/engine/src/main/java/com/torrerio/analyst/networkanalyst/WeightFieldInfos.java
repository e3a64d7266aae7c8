package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through WeightFieldInfosNative.
 */
public class WeightFieldInfos extends com.torrerio.data.InternalHandleDisposable {

	public WeightFieldInfos() {
	}

	public void add(WeightFieldInfo arg0) {
		WeightFieldInfosNative.jni_Add(getHandle(), arg0);
	}
}
