package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WeightFieldInfos3DNative {
	private WeightFieldInfos3DNative() {
	}

	public static native void jni_Add(long handle, WeightFieldInfo3D arg0);
}
