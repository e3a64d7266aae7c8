/*
 * Static native entry points for building a model cache from point records linked to models.
 * Native objects are addressed by a long handle: jni_New, jni_New1 and jni_NewSelfEventHandle
 * return one, and jni_Delete takes one back. The methods that take a handle first read or change
 * that object's settings or run it. The private constructor keeps the class from being
 * instantiated, so every call goes through the static methods, and each one needs its native
 * library loaded by the time it runs.
 */
package com.torrerio.data.processing;

class Point3DLinkModelCacheBuilderNative {
   private Point3DLinkModelCacheBuilderNative(){}


    public static native long jni_New();

    /**
     * Unlike jni_New, receives a recordset handle, cache name and output folder at creation.
     */
    public static native long jni_New1(long recordsetHandle, String cacheName, String outputFolder);

    /**
     * Receives the Java builder object itself rather than any settings.
     */
    public static native long jni_NewSelfEventHandle(Point3DLinkModelCacheBuilder targetObj);

    public static native void jni_Delete(long handle);

    public static native void jni_SetRecordset(long handle, long recordsetHandle);

    public static native void jni_SetDataset(long handle, long datasetHandle);

    /**
     * Fills an array the caller allocates, instead of returning a new one.
     */
    public static native void jni_GetBounds(long handle, double[] bounds);

    public static native void jni_SetBounds(long handle, double[] bounds);

    public static native String jni_GetCacheName(long handle);

    public static native void jni_SetCacheName(long handle, String cacheName);

    public static native String jni_GetOutputFolder(long handle);

    public static native void jni_SetOutputFolder(long handle, String outputFolder);

    public static native boolean jni_Build(long handle, long configHandle);

    public static native double jni_GetOutputScale(long handle);

    public static native void jni_SetOutputScale(long handle, double outputScale);

    public static native double jni_GetTileWidth(long handle);

    public static native void jni_SetTileWidth(long handle, double tileWidth);

    public static native void jni_SetLODSize(long handle, int lodSize);

    public static native int jni_GetLODSize(long handle);

    public static native double[] jni_GetSimplifyPercent(long handle);

    /**
     * Takes level IDs and simplify percentages as two separate arrays, while the matching getter
     * returns only a double array.
     */
    public static native void jni_SetSimplifyPercent(long handle, int[] arrLevelID, double[] arrSimplifyPercent);

    public static native void jni_SetFileType(long handle, int fileType);

    public static native int jni_GetFileType(long handle);

    public static native int jni_GetProcessType(long handle);

    public static native void jni_SetProcessType(long handle, int processType);

    public static native double jni_GetObjectFiltrateThreshold(long handle);

    public static native void jni_SetObjectFiltrateThreshold(long handle, double objectFiltrateThreshold);

    public static native Object[] jni_GetTileBounds(long handle);

    /**
     * Two overloads share this name: this one returns a long from a handle and level IDs, and the
     * other takes a root handle along with string and bounds arrays and returns nothing.
     */
    public static native long jni_GetTileInfosArray(long handle, int[] arrLevelID);

    public static native void jni_GetTileInfosArray(long handle, long rootHandle, String[] arrIndexRowCol, Object[] arrBounds);

    public static native int jni_GetProcessThreadsCount(long handle);

    public static native void jni_SetProcessThreadsCount(long handle, int threadCount);

    public static native void jni_SetPosition(long handle, double startX, double startY, double startZ);

    /**
     * Like jni_GetBounds, writes into a caller-supplied array.
     */
    public static native void jni_GetPosition(long handle, double[] position);

    public static native String jni_GetScaleXField(long handle);

    public static native void jni_SetScaleXField(long handle, String scaleX);

    public static native String jni_GetScaleYField(long handle);

    public static native void jni_SetScaleYField(long handle, String scaleY);

    public static native String jni_GetScaleZField(long handle);

    public static native void jni_SetScaleZField(long handle, String scaleZ);

    public static native String jni_GetRotateXField(long handle);

    public static native void jni_SetRotateXField(long handle, String rotateX);

    public static native String jni_GetRotateYField(long handle);

    public static native void jni_SetRotateYField(long handle, String rotateY);

    public static native String jni_GetRotateZField(long handle);

    public static native void jni_SetRotateZField(long handle, String rotateZ);

    public static native String jni_GetModelPathField(long handle);

    public static native void jni_SetModelPathField(long handle, String modelPath);

    public static native boolean jni_ToFile(long handle, String configPath);

    public static native void jni_SetTileInfos(long handle, int rowCount, int colCount, int levelCount);

    /**
     * Takes a recordset handle, where jni_Build takes a config handle.
     */
    public static native boolean jni_BuildWithoutConfigFile(long handle, long recordsetHandle);

    public static native String jni_GetMatrixField(long handle);

    public static native void jni_SetMatrixField(long handle, String matrixFieldName);

}
