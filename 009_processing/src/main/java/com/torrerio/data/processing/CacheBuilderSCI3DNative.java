/*
 * Declares the native entry points for an image cache builder that is driven entirely through a
 * long handle. jni_New or jni_New2 create a builder, the getters and setters read and change its
 * settings, jni_Build and its variants run it, and jni_Delete frees it. jni_NewSelfEventHandle
 * ties a separate native handle to an ImageCacheBuilder Java object, and jni_DeleteSelfEventHandle
 * releases that handle. Many methods have a parallel form whose name ends in 2. The class declares
 * no fields and contains no Java logic.
 */
package com.torrerio.data.processing;

/**
 * Package-private with the default constructor, so code in this package can instantiate it even
 * though all its members are static.
 */
class CacheBuilderSCI3DNative {

    public static native long jni_New();

    /**
     * The returned value is a handle separate from the builder handle, and it is released with
     * jni_DeleteSelfEventHandle.
     */
    public static native long jni_NewSelfEventHandle(ImageCacheBuilder sender);

    /**
     * Most setters take an owner handle next to the builder handle. The begin and end level, image
     * file name, colour table, grid value table, projection type, output scales and scale caption
     * setters do not.
     */
    public static native void jni_SetDataset(long imageCacheBuilderHandle, long owner, long datasetImageHandle);

    public static native String jni_GetOutputFolder(long imageCacheBuilderHandle);

    public static native void jni_SetOutputFolder(long imageCacheBuilderHandle, long owner, String value);

    public static native String jni_GetCacheName(long imageCacheBuilderHandle);

    public static native void jni_SetCacheName(long imageCacheBuilderHandle, long owner, String value);

    public static native long jni_GetClipRegion(long imageCacheBuilderHandle);

    public static native void jni_SetClipRegion(long imageCacheBuilderHandle, long owner, long value);

    public static native int jni_GetBeginLevel(long imageCacheBuilderHandle);

    public static native void jni_SetBeginLevel(long imageCacheBuilderHandle, int value);

    public static native int jni_GetEndLevel(long imageCacheBuilderHandle);

    public static native void jni_SetEndLevel(long imageCacheBuilderHandle, int value);

    public static native int jni_GetDefaultBeginLevel(long imageCacheBuilderHandle);

    public static native int jni_GetDefaultEndLevel(long imageCacheBuilderHandle);

    public static native int jni_GetSampleSize(long imageCacheBuilderHandle);

    public static native void jni_SetSampleSize(long imageCacheBuilderHandle, long owner, int value);

    /**
     * There are four build entry points: a plain one, one with a configuration file password, and
     * two without a config file, one of which still takes a config file name.
     */
    public static native boolean jni_Build(long imageCacheBuilderHandle, long owner);

    public static native boolean jni_BuildWithPassword(long imageCacheBuilderHandle, long owner, String configFilePassword);

    public static native boolean jni_BuildWithoutConfigFile(long imageCacheBuilderHandle, long owner);

    public static native boolean jni_BuildWithoutConfigFile(long imageCacheBuilderHandle, long owner, String configFileFullName);

    public static native boolean jni_ComputeLevel(long imageCacheBuilderHandle);

    public static native void jni_DeleteSelfEventHandle(long thisEventHandle);

    /**
     * Takes the owner handle as well as the builder handle, unlike the single-argument jni_Delete
     * of the TIN builder.
     */
    public static native void jni_Delete(long imageCacheBuilderHandle, long owner);

    public static native String jni_ComputeImageFileName(long imageCacheBuilderHandle);

    public static native String jni_ComputeImageFileName(long imageCacheBuilderHandle, int x);

    public static native boolean jni_ToFile(long imageCacheBuilderHandle, String configFileFullName);

    public static native boolean jni_FromFile(long imageCacheBuilderHandle, String configFileFullName);

    public static native String jni_GetImageFileName(long imageCacheBuilderHandle);

    public static native void jni_SetImageFileName(long imageCacheBuilderHandle, String value);

    public static native int jni_GetStorageType(long imageCacheBuilderHandle);

    public static native void jni_SetStorageType(long imageCacheBuilderHandle, long owner, int value);

    public static native int jni_GetImageType(long imageCacheBuilderHandle);

    public static native void jni_SetImageType(long imageCacheBuilderHandle, long owner, int value);

    public static native long jni_GetColorTable(long imageCacheBuilderHandle);

    /**
     * Takes the colour table as its own native handle, matching jni_GetColorTable, which returns
     * one.
     */
    public static native void jni_SetColorTable(long imageCacheBuilderHandle, long colorTableHandle);

    public static native int jni_GetGridSpecialValueColor(long imageCacheBuilderHandle);

    public static native void jni_SetGridSpecialValueColor(long imageCacheBuilderHandle, long owner, int value);

    public static native double jni_GetGridSpecialValue(long imageCacheBuilderHandle);

    public static native void jni_SetGridSpecialValue(long imageCacheBuilderHandle, long owner, double value);

    public static native boolean jni_IsSpecialValueTransparent(long imageCacheBuilderHandle);

    public static native void jni_SetSpecialValueTransparent(long imageCacheBuilderHandle, long owner, boolean value);

    /**
     * Takes the whole table as one double array, and no getter for it is declared.
     */
    public static native void jni_SetGridValueTable(long imageBuilderHandle, double[] value);

    /**
     * Output scales can be read as an array, replaced with jni_SetOutputScales, counted, computed,
     * or read as defaults. Captions travel as two arrays: the scales and their texts.
     */
    public static native double[] jni_GetOutputScales(long imageCacheBuilderHandle);

    public static native boolean jni_SetOutputScales(long imageCacheBuilderHandle, double[] scales);

    public static native int jni_GetOutputScalesCount(long imageCacheBuilderHandle);

    public static native boolean jni_SetOutputScaleCaptions(long imageCacheBuilderHandle, double[] scales, String[] captions);

    /**
     * Fills caller-supplied scale and caption arrays in place; a caller can size them with
     * jni_GetOutputScalesCount.
     */
    public static native boolean jni_GetOutputScaleCaptions(long imageCacheBuilderHandle, double[] scales, String[] captions);

    public static native boolean jni_ComputeOutputScales(long imageCacheBuilderHandle);

    public static native double[] jni_GetDefaultOutputScales(long imageCacheBuilderHandle);

    public static native int jni_GetDynamicPrjCoordSysType(long imageCacheBuilderHandle);

    public static native void jni_SetDynamicPrjCoordSysType(long imageCacheBuilderHandle, int value);

    /**
     * Takes the query rectangle as four doubles in left, bottom, right, top order, plus a scale
     * denominator. It returns a handle rather than a Java array.
     */
    public static native long jni_GetTiles(long imageCacheBuilderHandle, double minLeft , double minBottom,
                                             double maxRight, double maxTop, double scaleDenominator);

    /**
     * Second constructor. Some methods ending in 2 below differ from their first forms in return
     * type: jni_SetOutputScaleCaptions2 and jni_GetOutputScaleCaptions2 return void where the
     * first forms return boolean.
     */
    public static native long jni_New2();

    public static native boolean jni_Build2(long imageCacheBuilderHandle,long owner, String configFullFileName);

    public static native void jni_SetDatasetMosaic(long imageCacheBuilderHandle,long owner);

    public static native int jni_GetStorageType2(long imageCacheBuilderHandle);

    public static native String jni_GetCacheName2(long imageCacheBuilderHandle);

    public static native String jni_GetOutputFolder2(long imageCacheBuilderHandle);

    public static native boolean jni_ComputeOutputScales2(long imageCacheBuilderHandle);

    public static native boolean jni_FromFile2(long imageCacheBuilderHandle, String configFileFullName);

    public static native long jni_GetClipRegion2(long imageCacheBuilderHandle);

    public static native double[] jni_GetDefaultOutputScales2( long imageCacheBuilderHandle);

    public static native int jni_GetImageType2(long imageCacheBuilderHandle);

    public static native void jni_SetOutputScaleCaptions2(long imageCacheBuilderHandle, double[] scales, String[] captions);

    public static native int jni_GetOutputScalesCount2(long imageCacheBuilderHandle);

    public static native void jni_GetOutputScaleCaptions2(long imageCacheBuilderHandle, double[] scales, String[] captions);

    public static native int jni_GetSampleSize2(long imageCacheBuilderHandle);

    public static native double jni_GetGridSpecialValue2(long imageCacheBuilderHandle);

    public static native int jni_GetGridSpecialValueColor2(long imageCacheBuilderHandle);

    public static native boolean jni_IsSpecialValueTransparent2(long imageCacheBuilderHandle);

    public static native boolean jni_BuildWithoutConfigFile2(long imageCacheBuilderHandle, long owner, String configFullFileName);

    public static native boolean jni_ToFile2(long imageCacheBuilderHandle ,String fullFileName);

    public static native long  jni_UpdateGlobalImage(long imageCacheBuilderHandle);

    /**
     * Takes paths as a string array and returns raw bytes.
     */
    public static native byte[] jni_ExtractCacheFiles(long imageCacheBuilderHandle, String[] path);

    /**
     * Takes the source file, the cache location and the cache name as strings, along with the
     * builder handle.
     */
    public static native boolean jni_SciToSci3d(long imageCacheBuilderHandle,String  sciFile,String  sciCache,String cacheName);
}
