package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SkeletonIDNative.
 */
public class SkeletonID extends InternalHandleDisposable {

	public SkeletonID() {
	}

	public int getLODIndex() {
		return SkeletonIDNative.jni_GetLODIndex(getHandle());
	}

	public int getSkeletonIndex() {
		return SkeletonIDNative.jni_GetSkeletonIndex(getHandle());
	}
}
