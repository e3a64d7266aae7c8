package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystCheckResultNative {
	private TransportationAnalystCheckResultNative() {
	}

	public static native java.util.Map<Integer,Integer> jni_GetArcErrorInfos(long handle);

	public static native java.util.Map<Integer,Integer> jni_GetNodeErrorInfos(long handle);

	public static native java.util.Map<Integer,Integer> jni_GetTurnErrorInfos(long handle);
}
