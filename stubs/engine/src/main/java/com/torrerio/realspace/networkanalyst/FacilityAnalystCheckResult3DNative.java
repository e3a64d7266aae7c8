package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalystCheckResult3DNative {
	private FacilityAnalystCheckResult3DNative() {
	}

	public static native java.util.Map<Integer,Integer> jni_GetArcErrorInfos(long handle);

	public static native java.util.Map<Integer,Integer> jni_GetNodeErrorInfos(long handle);
}
