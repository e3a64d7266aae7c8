/*
 * Declares the static native entry points used by CacheBuilderGridTerrain for its terrain-cache
 * builder. jni_New returns the handle that every other method except the callback-handle pair
 * takes as its first argument, and jni_Delete frees it. Getters return the builder's settings,
 * setters change them, and the build, tile and config-file methods do the work.
 * jni_NewSelfEventHandle binds a Java builder to a separate handle that jni_Build uses for
 * progress callbacks and that jni_DeleteSelfEventHandle releases.
 */
package com.torrerio.data.processing;

class CacheBuilderGridTerrainNative{
	/**
	 * A private constructor keeps the class from being instantiated; it only groups static
	 * methods.
	 */
	private CacheBuilderGridTerrainNative(){}
	public static native long jni_New();
	public static native void jni_Delete(long handle);
	public static native boolean jni_FromConfigFile(long handle,String configFile);
	/**
	 * The array holds left, bottom, right, top as packed by the Java caller.
	 */
	public static native void jni_SetBounds(long handle, double[] bounds);
	public static native double[] jni_GetBounds(long handle);
	public static native long jni_GetDataset(long handle);
	public static native String jni_GetOutputFolder(long handle);
	public static native String jni_GetCacheName(long handle);
	public static native int jni_GetBeginLevel(long handle);
	public static native int jni_GetEndLevel(long handle);
	public static native int jni_GetSampleSize(long handle);
	public static native int jni_GetStorageType(long handle);
	
	
	//set
	public static native void jni_SetDataset(long handle,long dataset);
	public static native void jni_SetOutputFolder(long handle,String path);
	public static native void jni_SetCacheName(long handle,String cachename);
	public static native void jni_SetPixelFormat(long handle,int pixelFormat);
	public static native void jni_SetPrjCoordSys(long handle,long prjCoordSys);
	/**
	 * Fills the caller-supplied two-element level array in place instead of returning a value.
	 */
	public static native void jni_ComputeDefaultLevel(long handle,double resolutionOfTileWidth,int[] level);
	public static native void jni_SetLevelBegin(long handle,int levelBegin);
	public static native void jni_SetLevelEnd(long handle,int levelEnd);
	public static native void jni_SetSampleSize(long handle,int sampleSize);
	public static native void jni_SetStorageType(long handle,int storageType);

	public static native void jni_SetDatasetImage(long handle,int rasterWidth,int rasterHeight, double[] bounds, double[] dataArray);
	public static native boolean jni_GenerateConfigFile(long handle);
	public static native void jni_BuildTile(long handle,int level,int tileCol,int tileRow);

	public static native boolean jni_CombineTerrainConfigFile(long handle, String strOutConfigPathName, String[] arrInPathNames, boolean isHasCacheFile);
	public static native byte[] jni_CombineTerrainTiles(long handle, long infoHandle, int level, int row, int col);

	public static native void jni_SetGridDataType(long handle,int dataType);
	public static native int jni_GetGridDataType(long handle);

	public static native boolean jni_Build(long handle, long selfEventHandle);
	/**
	 * Receives the Java builder so native progress can reach it; the returned handle must be freed
	 * with jni_DeleteSelfEventHandle.
	 */
	public static native long jni_NewSelfEventHandle(CacheBuilderGridTerrain cacheBuilderGridTerrain);
	public static native void jni_DeleteSelfEventHandle(long selfEventHandle);
}
