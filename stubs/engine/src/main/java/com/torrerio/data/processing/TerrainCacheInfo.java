package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: engine work goes through TerrainCacheInfoNative.
 */
public class TerrainCacheInfo extends com.torrerio.data.InternalHandleDisposable {

	public TerrainCacheInfo() {
	}

	public String getConnectionInfo() {
		return TerrainCacheInfoNative.jni_GetConnectionInfo(getHandle());
	}

	public java.util.ArrayList getSubCacheInfos() {
		return TerrainCacheInfoNative.jni_GetSubCacheInfos(getHandle());
	}

	public Object getType() {
		return TerrainCacheInfoNative.jni_GetType(getHandle());
	}

	public boolean isValid() {
		return TerrainCacheInfoNative.jni_IsValid(getHandle());
	}

	public boolean load(String arg0) {
		return TerrainCacheInfoNative.jni_Load(getHandle(), arg0);
	}
}
