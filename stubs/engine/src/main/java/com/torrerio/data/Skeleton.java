package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SkeletonNative.
 */
public class Skeleton extends InternalHandleDisposable {

	public Skeleton() {
	}

	public Skeleton(long arg0, ModelEntityManager arg1) {
		setHandle(SkeletonNative.jni_New(arg0, arg1), true);
	}

	public Skeleton(long arg0, Model arg1) {
		setHandle(SkeletonNative.jni_New(arg0, arg1), true);
	}

	public Material3D getMaterial() {
		return SkeletonNative.jni_GetMaterial(getHandle());
	}
}
