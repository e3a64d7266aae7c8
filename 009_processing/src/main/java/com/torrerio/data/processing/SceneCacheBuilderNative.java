/*
 * Declares the native entry points behind a scene cache builder. Most calls take a long handle to
 * a native builder that comes from jni_New or jni_New1 and is released with jni_Delete.
 * Configuration is a set of paired getters and setters, and jni_Build then runs the job. A
 * separate event handle is created from a SceneCacheBuilder object and freed with
 * jni_DeleteSelfEventHandle.
 */
package com.torrerio.data.processing;

class SceneCacheBuilderNative {

	/**
	 * Private and empty, so the class cannot be instantiated; it only groups static native
	 * declarations.
	 */
	private SceneCacheBuilderNative() {
	}

	public static native long jni_New();

	/**
	 * Takes an existing builder handle and a progress callback string and returns another long
	 * handle.
	 */
	public static native long jni_New1(long handle, String progressCallback);

	/**
	 * Takes the Java builder object itself rather than a handle. The handle it returns is released
	 * with jni_DeleteSelfEventHandle, not jni_Delete.
	 */
	public static native long jni_NewSelfEventHandle(SceneCacheBuilder modelCacheBuilder);

	public static native void jni_Delete(long handle);

	public static native void jni_DeleteSelfEventHandle(long handle);

	/**
	 * Runs the configured build. The logger is itself a native handle, workingPath is a string,
	 * and the boolean reports the outcome.
	 */
	public static native boolean jni_Build(long handle, long logger, String workingPath);

	/**
	 * Needs no builder handle: it works only from a cache path and a package path.
	 */
	public static native boolean jni_BuildOfflinePackage(String cachePath, String packagePath);

	public static native long jni_GetScene(long handle);

	public static native void jni_SetScene(long handle, long modelDataset);

	/**
	 * Enumerated settings here and further down (storage type, compressed texture type, terrain
	 * cache type) cross the boundary as plain int codes.
	 */
	public static native int jni_GetStorageType(long handle);

	public static native void jni_SetStorageType(long handle, int storageType);

	public static native int jni_GetUpdateSize(long handle);

	public static native void jni_SetUpdateSize(long handle, int updateSize);

	public static native int jni_GetImageSize(long handle);

	public static native void jni_SetImageSize(long handle, int imageSize);

	public static native String jni_GetOutputFolder(long handle);

	public static native void jni_SetOutputFolder(long handle, String outCacheDirectory);

	public static native long jni_GetWorkspaceConnectionInfo(long handle);

	public static native void jni_SetWorkspaceConnectionInfo(long handle, long workspaceConnectionInfo);

	public static native String jni_GetOutputSceneName(long handle);

	public static native void jni_SetOutputSceneName(long handle, String outputSceneName);

	/**
	 * Writes into the array supplied by the caller instead of returning one, so the caller must
	 * allocate it beforehand.
	 */
	public static native void jni_GetBounds(long handle, double[] bounds);

	public static native void jni_SetBounds(long handle, double[] bounds);

	/**
	 * Layer name lists cross the boundary as String arrays in both directions.
	 */
	public static native String[] jni_GetOutputLayerNames(long handle);

	public static native void jni_SetOutputLayerNames(long handle, String[] outputLayerNames);

	public static native String[] jni_GetTerrainOutputLayerNames(long handle);

	public static native void jni_setOutpuTerrainLayerNames(long handle, String[] outputTerrainLayerNames);

	public static native boolean jni_IsBoudsCeiled(long handle);

	public static native void jni_SetBoudsCeiled(long handle, boolean isBoudsCeiled);

	public static native int jni_GetCompressedTextureType(long handle);

	public static native void jni_SetCompressedTextureType(long handle, int compressedTextureType);

	public static native String[] jni_GetPreCacheLayerNames(long handle);

	public static native void jni_SetPreCacheLayerNames(long handle, String[] cacheLayerNames);

	public static native void jni_SetIsCalNormal(long handle, boolean isCalNormal);

	public static native boolean jni_GetIsCalNormal(long handle);

	public static native void jni_SetIsInstance(long handle, boolean isInstance);

	public static native boolean jni_GetIsInstance(long handle);

	public static native void jni_SetTerrainCacheType(long handle, int terrainCacheType);

	public static native int jni_GetTerrainCacheType(long handle);

	public static native void jni_SetProcessThreadsCount(long handle, int processThreadsCount);

	public static native int jni_GetProcessThreadsCount(long handle);

	public static native void jni_SetObjectFiltrateThreshold(long handle, double objectFiltrateThreshold);

	public static native double jni_GetObjectFiltrateThreshold(long handle);
	
	public static native String jni_GetUserIDField( long handle);

	public static native void jni_SetUserIDField( long handle ,String userIDField);
}
