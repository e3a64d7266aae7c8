package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through CutFillResultNative.
 */
public class CutFillResult extends com.torrerio.data.InternalHandleDisposable {

	public CutFillResult() {
	}

	public double getCutArea() {
		return CutFillResultNative.jni_GetCutArea(getHandle());
	}

	public double getCutVolume() {
		return CutFillResultNative.jni_GetCutVolume(getHandle());
	}

	public double getFillArea() {
		return CutFillResultNative.jni_GetFillArea(getHandle());
	}

	public double getFillVolume() {
		return CutFillResultNative.jni_GetFillVolume(getHandle());
	}

	public double getRemainderArea() {
		return CutFillResultNative.jni_GetRemainderArea(getHandle());
	}

	public com.torrerio.data.DatasetGrid getCutFillGridResult() {
		return CutFillResultNative.jni_GetCutFillGridResult(getHandle());
	}
}
