/*
 * Declares the native entry points of a TIN terrain cache builder. A builder from jni_New is
 * configured through get/set pairs that take only its handle, run by jni_BuildTIN or jni_BuildOSGB
 * with a dataset handle, and freed by jni_Delete. Other methods take no builder handle and work
 * directly on folders, file names, levels or tile values.
 */
package com.torrerio.data.processing;

/**
 * Public, unlike the other native declaration classes in this package, so code outside the package
 * can call these methods directly.
 */
public class CacheBuilderTINNative {
    public static native long jni_New();

    public static native void jni_Delete(long handle);

    /**
     * Binds a CacheBuilderTIN Java object to a separate native handle, which
     * jni_DeleteSelfEventHandle releases.
     */
    public static native long jni_NewSelfEventHandle(CacheBuilderTIN pObj);

    public static native void jni_SetDataset(long handle,  long value);

    public static native void jni_SetDatasetImage(long handle,  long value);

    public static native String jni_GetOutputFolder(long handle);

    public static native void jni_SetOutputFolder(long handle,  String value);

    public static native String jni_GetCacheName(long handle);

    public static native void jni_SetCacheName(long handle,  String value);

    public static native int jni_GetBeginLevel(long handle);

    public static native void jni_SetBeginLevel(long handle,  int value);

    public static native int jni_GetEndLevel(long handle);

    public static native void jni_SetEndLevel(long handle, int value);

    public static native boolean jni_IsEncodeDXT(long handle);

    public static native void jni_SetEncodeDXT(long handle,  boolean value);

    public static native int jni_GetProcessThreadsCount(long handle);

    public static native void jni_SetProcessThreadsCount(long handle, int value);

    public static native int jni_GetTilingScheme(long handle);

    public static native void jni_SetTilingScheme(long handle, int value);

    /**
     * Bounds travel as a double array in both directions; the getter fills the caller's array in
     * place.
     */
    public static native void jni_GetBounds(long handle, double[] value);

    public static native void jni_SetBounds(long handle, double[] value);

    public static native void jni_SetClipRegion(long handle,long value);

    public static native boolean jni_IsBuildNormalMap(long handle);

    public static native void jni_SetBuildNormalMap(long handle, boolean value);

    public static native boolean jni_IsCompressed(long handle);

    public static native void jni_SetCompressed(long handle, boolean value);

    public static native int jni_GetNormalSize(long handle);

    public static native void jni_SetNormalSize(long handle, int value);

    public static native int jni_GetStoreType(long handle);

    public static native void jni_SetStoreType(long handle, int value);

    public static native double jni_GetDealtOfEndLevel(long handle);

    public static native void jni_SetDealtOfEndLevel(long handle, double e);

    /**
     * Static variant that takes a tiling scheme code instead of a builder handle.
     */
    public static native double jni_GetDealtOfEndLevel2(int tilingScheme);

    public static native boolean jni_BuildTIN(long handle, long datasetHandle);

    public static native boolean jni_BuildOSGB(long handle, long datasetHandle);

    /**
     * This method and jni_CombineTerrainTIN take their level lists as single strings rather than
     * arrays.
     */
    public static native boolean jni_BuildWaterMask(String waterFolder, String folder, String cacheName, String domLinearLevelsStr);

    public static native boolean jni_CombineTerrainTIN(String lttFileName, String outFolderName, String cacheName, String levelScaleStr, long nThreads);

    /**
     * Passes image cache builder handles as a long array alongside the string parameters.
     */
    public static native boolean jni_ConvertTinToOsgb(String terrainFolder, String inputPara, String outputPara, long[] imageCacheBuilderHandle);

    public static native boolean jni_CompactCacheFiles(String terrainFolder, String inputPara, String outputPara);

    public static native void jni_DeleteSelfEventHandle(long thisHandle);

    /**
     * The tile-combining methods return either bytes or a boolean. jni_CombineTerrainTINTiles2
     * also takes level names and sizes as arrays.
     */
    public static native byte[] jni_CombineTerrainTINTiles(long level, int col, int srow, int erow);

    public static native boolean jni_CombineTerrainTINTiless(long level, long[] imageCacheBuilderHandle, long scope);

    public static native byte[] jni_CombineTerrainTINTiles3(long arraySize, long[] arrayT);
    
    public static native byte[] jni_CombineTerrainTINTiles2(long level0, int cols, int srows, int erows, String[] levels, long[] size);

    public static native boolean jni_GetTINTile(long level, long tile);

    public static native boolean jni_CombineTerrainTINConfigFile(String outputFolder, String[] configFiles, boolean combineByLevel);
    
	//动态切片相关
    public static native boolean jni_GetDefaultLevel(long size, double resolution, int[] level);
	
    /**
     * This method and jni_GetDefaultLevel return their results through int arrays and report
     * success as a boolean.
     */
    public static native boolean jni_GetTerrainBlocks(long size, int dynamicLevel, int[] blocks);

    /**
     * Leaf and parent tile generation both take the builder handle plus tile or level and output
     * tile index values as longs.
     */
    public static native boolean jni_GenerateLeafTile(long handle, long tileIndex, long outputTileIndex);

    public static native boolean jni_GenerateParentTile(long handle, long level, long outputTileIndex);

    public static native boolean jni_GenerateConfigFile(long  inTileInfoList);

	//生成可渲染范围文件
	public static native boolean jni_BuildAvailableBoundsInfo(long handle, String fileName);
}
