/*
 * Declares the JNI bindings for an OSGB cache builder as a package-private, non-instantiable
 * holder of static native methods, with all the work done in native code. Most methods take as
 * their first argument the long handle returned by jni_New or jni_New1. That handle is used for
 * setters, getters and builds, and is finally passed to jni_Delete. Values that cannot be returned
 * directly come back through arrays the caller allocates. Static methods that take no builder
 * handle, for config-file generation and file conversion, sit alongside the handle-based ones.
 */
package com.torrerio.data.processing;

class OSGBCacheBuilderNative {

	/**
	 * This is the only constructor and it is private, so the class cannot be instantiated and
	 * serves only as a namespace for the natives.
	 */
	private OSGBCacheBuilderNative() {
	}

	public static native long jni_New();

	/**
	 * An alternative to jni_New that also takes an existing long handle and two strings, and
	 * returns a new handle.
	 */
	public static native long jni_New1(long lHandle, String jout, String jfilename);

	public static native void jni_Delete(long lHandle);

	public static native void jni_SetDataset(long lHandle, long datasetHandle);

	/**
	 * The bounds are passed as a plain double array rather than as a rectangle object.
	 */
	public static native void jni_SetBounds(long lHandle, double[] jdouble);

	public static native void jni_SetCacheName(long lHandle, String jfilename);

	public static native void jni_SetOutputFolder(long lHandle, String jfolder);

	public static native void jni_SetTileWidth(long lHandle, double tileWidth);

	public static native void jni_SetLODSize(long lHandle, int lodSize);

	public static native int jni_GetLODSize(long lHandle);

	/**
	 * Takes two parallel arrays, one of ints and one of doubles, while jni_GetSimplifyPercent
	 * returns only a double array.
	 */
	public static native void jni_SetSimplifyPercent(long lHandle, int[] ints, double[] doubles);

	public static native void jni_SetTilePyramidSplitType(long lHandle, int type);

	public static native void jni_SetIsInstance(long lHandle, boolean isInstance);

	public static native void jni_SetConnectionInfo(long lHandle, long connectionInfoHandle);

	public static native void jni_SetStorageType(long lHandle, int type);

	public static native void jni_SetTextureSharing(long lHandle, boolean ishare);

	public static native void jni_SetObjectFiltrateThreshold(long lHandle, double threshold);

	public static native void jni_SetDatasetArray(long lHandle, long[] datasets);

	/**
	 * Runs the build for the handle. The second argument is an event handle, such as one from
	 * jni_NewSelfEventHandle.
	 */
	public static native boolean jni_Build(long lHandle, long lEventHandle);

	/**
	 * Because the return type is void, the bounds are written into the array the caller supplies,
	 * and that array must be allocated before the call.
	 */
	public static native void jni_GetBounds(long lHandle, double[] jdoubles);

	public static native String jni_GetCacheName(long lHandle);

	public static native String jni_GetOutputFolder(long lHandle);

	public static native int jni_GetTileSplitType(long lHandle);

	public static native void jni_SetTileSplitType(long lHandle, int type);

	public static native void jni_SetFileType(long lHandle, int fileType);

	public static native int jni_GetFileType(long lHandle);

	public static native boolean jni_GetIsInstance(long lHandle);

	public static native void jni_SetIsCalNormal(long lHandle, boolean isCalNormal);

	public static native boolean jni_GetIsCalNormal(long lHandle);

	public static native double jni_GetTileWidth(long lHandle);

	public static native int jni_GetTilePyramidSplitType(long lHandle);

	public static native void jni_SetMipmapCount(long lHandle, int count);

	public static native int jni_GetMipmapCount(long lHandle);

	public static native double jni_GetObjectFiltrateThreshold(long lHandle);

	public static native double jni_GetOutputScale(long lHandle);

	public static native void jni_SetOutputScale(long lHandle, double scale);

	public static native int jni_GetProcessType(long lHandle);

	public static native void jni_SetProcessType(long lHandle, int type);

	public static native void jni_SetRecordset(long lHandle, long recordsetHandle);

	/**
	 * The element type of the returned Object array is not declared here, so callers must cast
	 * each element.
	 */
	public static native Object[] jni_GetTileBounds(long lHandle);

	public static native int jni_GetStorageType(long lHandle);

	public static native boolean jni_GetTextureSharing(long lHandle);

	public static native double[] jni_GetSimplifyPercent(long lHandle);

	/**
	 * Returns an int, and writes the connection text into the supplied String array.
	 */
	public static native int jni_GetConnectionInfo(long lHandle, String[] connectionStr);

	public static native int jni_GetProcessThreadsCount(long lHandle);

	public static native void jni_SetProcessThreadsCount(long lHandle, int count);

	/**
	 * This generator and the others like it are static and take no builder handle. The overloads
	 * differ in their trailing parameters; this one takes a long handle with parallel name and
	 * value arrays.
	 */
	public static native boolean jni_GenerateConfigFile(String outFolder, double originX, double originY, double originZ, long handle,
			String[] names, String[] values);

	public static native boolean jni_GenerateConfigFileBaseXml(String szXmlFile, double originX, double originY, double originZ,
			long nDatasetHandle, String position, String offset, String[] types, boolean usePortal);

	/**
	 * This overload takes an isInstance flag and dataset names in place of the name and value
	 * arrays.
	 */
	public static native boolean jni_GenerateConfigFile(String outFolder, double originX, double originY, double originZ, long datasourceHandle,
			boolean isInstance, String[] datasetNames);

	public static native boolean jni_ToFile(long lHandle, String file);

	/**
	 * Takes an event handle, as jni_Build does.
	 */
	public static native boolean jni_BuildWithoutConfigFile(long lHandle, long eventHandle);

	/**
	 * The first half of a two-call read. It returns a native array handle and stores the element
	 * count in count[0], so count needs at least one slot.
	 */
	public static native long jni_GetTileInfosArray(long lHandle, int[] count);

	/**
	 * The second half of the read. Given the handle from the first call, it fills name and bounds,
	 * which the caller sizes to the count returned earlier.
	 */
	public static native void jni_GetTileInfosArray(long lHandle, long arrayHandle, String[] name, Object[] bounds);

	/**
	 * Takes the Java builder object itself rather than a handle, and returns a long event handle
	 * for use with the build calls.
	 */
	public static native long jni_NewSelfEventHandle(OSGBCacheBuilder nBuilder);

	/**
	 * Variants 3, 4 and 5 add a recordset handle and an int output type. Variant 4 also adds
	 * isInstance, and variant 5 adds a second datasource handle.
	 */
	public static native boolean jni_GenerateConfigFile3(String outFolder, double originX, double originY, double originZ, long datasourceHandle,
			long recordsetHandle, int outType, String[] datasetNames);

	public static native boolean jni_GenerateConfigFile4(String outFolder, double originX, double originY, double originZ, long datasourceHandle,
			long recordsetHandle, int outType, boolean isInstance, String[] datasetNames);

	public static native boolean jni_GenerateConfigFile5(String outFolder, double originX, double originY, double originZ, long datasourceHandle,
			long targetDatasourceHandle, long recordsetHandle, int outType, String[] datasetNames);

	/**
	 * Static and handle-free, working from a file path and tile-info names. Here level is a float,
	 * unlike the int levels used elsewhere.
	 */
	public static native boolean jni_CombineOSGBFile(String file, String[] jtileInfoName, double originX, double originY, float level);

	public static native boolean jni_OSGBFile2MongoDB(String file, String sLocalLocation, String sTilePre, String sHeadPre, String sLocalPath,
			String sIndexFile, int iLevel, String colorfile);

	public static native boolean jni_B3DMFile2MongoDB(String file, String sLocalLocation, String sTilePre, String sHeadPre, String sLocalPath,
			String sIndexFile, int iLevel);

	/**
	 * datasetNames and osgbBounds are passed as parallel arrays, together with a portal flag and
	 * an output folder.
	 */
	public static native boolean jni_BuildTile(long lHandle, String datasetNames[], Object osgbBounds[], boolean usePortal, String outFolder);

	public static native void jni_SetPosition(long lHandle, double originX, double originY, double originZ);

	/**
	 * The counterpart of jni_SetPosition: the three coordinates come back in the supplied array,
	 * which needs room for three values.
	 */
	public static native void jni_GetPosition(long lHandle, double[] jdouble);

	/**
	 * Returns a long array. The builder, voxel-grid and space-object arguments are all handles.
	 */
	public static native long[] jni_GetExtrudeRegionTexFromVoxelGrid(long builderHandle, double height, long voxelGridHandle, long spaceObjectHandle);

	public static native boolean jni_IsRemoveNormal(long lHandle);

	public static native void jni_SetRemoveNormal(long lHandle, boolean isRemoveNormal);

	/**
	 * The tile level and the starting X and Y indexes are passed as plain ints.
	 */
	public static native void jni_SetTileInfos(long nBuilderHandle, int tileLevel, int startX, int startY);

	public static native boolean jni_BuildWithTileClip(long nBuilderHandle);

	public static native void jni_SetHasOutLine(long nBuilderHandle, boolean hasOutLine);

	public static native boolean jni_IsHasOutLine(long nBuilderHandle);

	public static native boolean jni_IsCombineRepeatTextures(long nBuilderHandle);

	public static native void jni_SetCombineRepeatTextures(long nBuilderHandle, boolean combineRepeatTextures);

	public static native int jni_GetLimitTextureSize(long nBuilderHandle);

	public static native void jni_SetLimitTextureSize(long nBuilderHandle, int limitTextureSize);

	public static native int jni_GetCompressedTextureType(long nBuilderHandle);

	public static native void jni_SetCompressedTextureType(long nBuilderHandle, int compressedTextureType);

	public static native int jni_GetTextureProcessing(long nBuilderHandle);

	public static native void jni_SetTextureProcessing(long nBuilderHandle, int textureProcessing);

	public static native String jni_GetCategoryField(long nBuilderHandle);

	public static native void jni_SetCategoryField(long nBuilderHandle, String categoryField);

	public static native int jni_GetVertexWeightMode(long nBuilderHandle);

	public static native void jni_SetVertexWeightMode(long nBuilderHandle, int vertexWeightMode);

	public static native int jni_GetVertexOptimizationType(long nBuilderHandle);

	public static native void jni_SetVertexOptimizationType(long nBuilderHandle, int vertexOptimizationType);

	public static native String jni_GetUserIDField(long nBuilderHandle);

	public static native void jni_SetUserIDField(long nBuilderHandle, String userIDField);
}
