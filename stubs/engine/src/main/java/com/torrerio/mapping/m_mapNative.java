package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class m_mapNative {
	private m_mapNative() {
	}

	public static native com.torrerio.data.Workspace jni_GetWorkspace();
}
