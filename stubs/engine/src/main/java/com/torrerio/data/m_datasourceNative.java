package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class m_datasourceNative {
	private m_datasourceNative() {
	}

	public static native Object jni_GetDatasets();
}
