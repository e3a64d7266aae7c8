package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class QueryParameterNative {
	private QueryParameterNative() {
	}

	public static native void jni_IdenticalJavaObject(QueryParameter arg0, QueryParameter arg1);
}
