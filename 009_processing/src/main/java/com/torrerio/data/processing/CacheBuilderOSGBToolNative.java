/*
 * Declares the native entry points that CacheBuilderOSGBTool calls. Every method is static and
 * implemented outside Java, and a long named handle is the value returned by jni_New. The class
 * only groups declarations and holds no state.
 */
package com.torrerio.data.processing;

class CacheBuilderOSGBToolNative {

    /**
     * Private and empty, so the class cannot be instantiated; it exists only for its static native
     * methods.
     */
    private CacheBuilderOSGBToolNative() {

    }

    /**
     * Returns the handle that CacheBuilderOSGBTool stores. That class releases it once through
     * jni_Delete in dispose.
     */
    public static native long jni_New();

    public static native void jni_Delete(long handle);

    public static native boolean jni_Initialise(long handle, String scpFileName);

    /**
     * Three overloads share this name and differ only in their parameters: this one takes the
     * instance handle, one takes an integer compression code, and one takes just the two paths.
     */
    public static native boolean jni_osgb2s3m(long handle, String inputPath, String outputPath);

    public static native boolean jni_setCompressType(long handle, int compressType);

    public static native boolean jni_i3sTos3m(String scpFileName, String outputPath);

    public static native boolean jni_Discret(String scpFileName, String outputPath, long datasetHandle, String strFieldName);

    public static native boolean jni_osgb2s3m(String scpFileName, String outputFolder, int type);

    public static native boolean jni_CompressTextures(String scpFileName, String outputPath, int type);

    public static native boolean jni_CombineFile(String inScpFileName, String outScpFileName,int combineLevel,
                                                int type,int processThreadsCount);

    /**
     * Writes into rect in place and reports success as a boolean; the Java caller allocates four
     * doubles.
     */
    public static native boolean jni_ReadNodeRect(String nodeFilePath, double[] rect, boolean bOSGBCacheFile);

    /**
     * connectionInfo is either null or five strings, in the order set by saveConfigToMongo.
     */
    public static native boolean jni_SaveConfigToMongo(String scpPath, String indexDataPath, String[] connectionInfo);

    public static native boolean jni_osgb2s3m(String scpFileName, String outputPath);

    public static native boolean jni_osgbTo3dTiles(String scpFileName, String outputPath);

    /**
     * Parallel arrays matched by index, holding one formatted time string per scp path.
     */
    public static native boolean jni_OSGBCreateHistoryFiles(String[] scpFileNames, String[] dataTimes, String scpCurrentFileName,String outputFolder);

    public static native boolean jni_ModifyCenter(String scpFileName, String outputFolder, double x, double y, double z);

    public static native boolean jni_GenerateProxyOSGBFiles(String inScpFileName, String outScpFileName, int reductionPrecision);

    public static native boolean jni_OBJToOSGB(String xmlFileName, String outputFolder);

    /**
     * Takes the source and target points as six separate doubles, followed by the rotation
     * option's integer code.
     */
    public static native boolean jni_OBJToOSGB2(String xmlFileName, String outputFolder, double xSrc,
                                               double ySrc, double zSrc, double xDest, double yDest, double zDest, int optionIndex);

    public static native boolean jni_OSGBToDAE(String scpFileName, String outputFolder);

    public static native boolean jni_OSGBToCompactFile(String scpFileName, String outputFolder);

    public static native boolean jni_OBJQuarterToS3MB(String jsonFileName, String outputFolder);

    /**
     * Returns an int rather than a boolean, and CacheBuilderOSGBTool.splitScpFile passes it back
     * unchanged.
     */
    public static native int jni_SplitScpFile(String scpFileName, int maxNodes);

    public static native boolean jni_ProcessOSGB2(String scpFileName, String outputFolder,
                                                    boolean[] isImagePytamind, int[] imageType, int[] beginLevel,
                                                    long[] clipRegionHandle, String cacheName, double[] level2ResolutionValue,
                                                    String[] endLevels, String[] outputFolders, boolean bIsProduction);

    public static native boolean jni_ProcessOSGB(String scpFileName,String outputFolder, boolean[] isImagePytamind,
                                                 int[] levelProcessingTag, int taskType, long configHandle,
                                                 String cacheName, double[] level2ResolutionValue, int beginLevel, int endLevel);

}
