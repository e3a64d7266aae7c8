/*
 * Declares the Java side of a native map-tile cache builder. No state is kept in Java: a caller
 * gets a long handle from jni_New, passes it as the builder argument to nearly every other method,
 * and frees it with jni_Delete. The Build, BuildTile, MVT and AppendBuild calls also take a second
 * handle from jni_NewSelfEventHandle, which wraps a MapCacheBuilder object and is freed with
 * jni_DeleteSelfEventHandle. Settings are read and written one at a time through Get/Set or Is/Set
 * pairs before a build runs.
 */
package com.torrerio.data.processing;

/**
 * Package-private and static-only, so only code in this package can reach these natives, and it
 * must track handle lifetimes itself.
 */
class MapCacheBuilderNative {


	/**
	 * No instances are meant to exist, because every member is a static native that works on a
	 * handle passed in.
	 */
	private MapCacheBuilderNative() {
		//只为本类提供private构造方法
	}
	
	/**
	 * 调用new创建底层MapCacheBuilder对象，返回该对象的指针地址。
	 * 
	 * @return 返回底层MapCacheBuilder对象的指针地址
	 */
	public static native long jni_New();
	
	/**
	 * 根据MapCacheBuilder对象指针，删除底层对象
	 * @param polygonClipParameterHandle MapCacheBuilder指针地址。
	 */
	public static native void jni_Delete(long polygonClipParameterHandle);
	
	/**
	 * The get and set pairs below all read or write fields of the native object named by
	 * cacheBuilderHandle, so a handle already passed to jni_Delete must not be used here.
	 */
	public static native String jni_GetCacheName(long cacheBuilderHandle);
	
	public static native void jni_SetCacheName(long cacheBuilderHandle, String cacheName);
	
	public static native String jni_GetOutputFolder(long cacheBuilderHandle);
	
	public static native void jni_SetOutputFolder(long cacheBuilderHandle, String outputFolder);
	
	public static native boolean jni_IsTransparent(long cacheBuilderHandle);
	
	/**
	 * The name is kept as it is declared; it is the setter matching jni_IsTransparent.
	 */
	public static native void jni_SetTransparentc(long cacheBuilderHandle, boolean isCacheMapTransparent);
	
	public static native void jni_SetFillMargin(long cacheBuilderHandle, boolean fillMargin);
	
	public static native boolean jni_IsFillMargin(long cacheBuilderHandle);
	
	/**
	 * Returns nothing: the caller allocates the bounds array and the native side writes into it.
	 */
	public static native void jni_GetBounds(long cacheBuilderHandle, double[] bounds);
	
	/**
	 * Arguments run left, top, right, bottom, while jni_SetIndexBounds takes left, bottom, right,
	 * top, so callers must match each signature's order.
	 */
	public static native void jni_SetBounds(long cacheBuilderHandle, double left, double top, double right, double bottom);
		
	/**
	 * Enumerated settings cross the boundary as plain ints; this class keeps no mapping between
	 * these numbers and their meanings.
	 */
	public static native int jni_GetImageType(long cacheBuilderHandle);
	
	public static native void jni_SetImageType(long cacheBuilderHandle, int cacheImageType);
	
	public static native int jni_GetStorageType(long cacheBuilderHandle);
	
	public static native void jni_SetStorageType(long cacheBuilderHandle, int storageType);
	
	public static native int jni_GetStrategy(long cacheBuilderHandle);
	
	public static native void jni_SetStrategy(long cacheBuilderHandle, int strategy);
	
	/**
	 * The three config-file calls report their outcome only through the returned boolean.
	 */
	public static native boolean jni_ToConfigFile(long cacheBuilderHandle, String filePathName);
	
	public static native boolean jni_FromConfigFile(long cacheBuilderHandle, String filePathName);
	
	public static native boolean jni_MergeConfigFile(long cacheBuilderHandle, String filePathName);
	
	public static native int jni_GetImageSize(long cacheBuilderHandle);
	
	/**
	 * The name is kept as it is declared; it is the setter matching jni_GetImageSize.
	 */
	public static native void jni_SetIamgeSize(long cacheBuilderHandle, int size);
	
	public static native double[] jni_GetOutputScales(long cacheBuilderHandle);
	
	public static native boolean jni_SetOutputScales(long cacheBuilderHandle, double[] scales);
	
	public static native int jni_GetOutputScalesCount(long cacheBuilderHandle);
	
	/**
	 * The scales and captions arrays are paired by position.
	 */
	public static native boolean jni_SetOutputScaleCaptions(long cacheBuilderHandle, double[] scales, String[] captions);
	
	/**
	 * The arrays are supplied by the caller rather than returned, so their length must be settled
	 * before the call.
	 */
	public static native boolean jni_GetOutputScaleCaptions(long cacheBuilderHandle, double[] scales, String[] captions);
	
	/**
	 * Links the builder to another native object through its handle, so that object must stay
	 * alive while this builder uses it.
	 */
	public static native void jni_SetMap(long cacheBuilderHandle, long mapHandle);
	
	/**
	 * The second handle must come from jni_NewSelfEventHandle; the int result is passed back
	 * unchanged.
	 */
	public static native int jni_Build(long cahceBuilderHandle, long selfEventHandle);

	/**
	 * Builds a single tile chosen by level, row and column, using the same event handle as
	 * jni_Build.
	 */
	public static native int jni_BuildTile(long cahceBuilderHandle, long selfEventHandle, int level, int row, int col);
	
	/**
	 * Returns a boolean, unlike jni_Build; the two flags are forwarded unchanged to the native
	 * side.
	 */
	public static native boolean jni_BuildMVT(long cahceBuilderHandle, long selfEventHandle, boolean deleteSameWorkSpace, boolean writeXYZfile);
	
	public static native int jni_BuildWithoutConfig(long cahceBuilderHandle, long selfEventHandle);
	
	public static native boolean jni_BuildMVTWithoutConfig(long cahceBuilderHandle, long selfEventHandle, boolean deleteSameWorkSpace, boolean writeXYZfile);
	
	public static native String jni_GetPassword(long cahceBuilderHandle);
	
	public static native void jni_SetPassword(long cahceBuilderHandle, String password);
	
	/**
	 * Takes the Java MapCacheBuilder itself, so the native side holds a link back to it; the
	 * returned handle is only valid until jni_DeleteSelfEventHandle.
	 */
	public static native long jni_NewSelfEventHandle(MapCacheBuilder cacheBuilder);
	
	public static native void jni_DeleteSelfEventHandle(long selfEventHandle);
	
	
	/**
	 *   获取裁剪区域。
	 */
	public static native long jni_GetClipRegion(long cahceBuilderHandle);
	
	/**
	 *    设置裁剪区域。
	 */
	public static native void jni_SetClipRegion(long cahceBuilderHandle, long geoRegionHandle);
	
	/**
	 *    获取切片压缩方式。
	 */
	public static native int jni_GetImageCompress(long cahceBuilderHandle);
	
	/**
	 *    设置切片压缩方式。
	 */
	public static native void jni_SetImageCompress(long cahceBuilderHandle, int imageCompress);
	
	/**
	 *    获取缓存索引位置。
	 */
	public static native void jni_GetIndexBounds(long cahceBuilderHandle, double[] indexBounds);
	
	/**
	 *    设置缓存索引位置。
	 */
	public static native void jni_SetIndexBounds(long cahceBuilderHandle, double left, double bottom, double right, double top);
	
	/**
	 *    根据指定的范围和比例尺计算出对应的缓存文件名称。
	 */
	public static native String jni_ComputeImageFileName(long cahceBuilderHandle, double[] bounds, double scale);
	
	/**
	 *    根据缓存文件、比例尺、图片分辨率、DPI计算出缓存文件的范围。
	 */
	public static native void jni_GetImageBounds(long cacheBuilderHandle, String cachedFileName, double[] bounds);
	
	/**
	 *    计算输出比例尺。
	 */
	public static native boolean jni_ComputeOutputScales(long cacheBuilderHandle);
	
	/**
	 *    根据当前参数给出默认的输出比例尺。
	 */
	public static native double[] jni_GetDefulatOutputScales(long cacheBuilderHandle);
	
	/**
	 *    获取全球级别比例尺。
	 */
	public static native double[] jni_GetGlobalLevelScales(long cacheBuilderHandle);
	
	/**
	 *    获取全球级别索引位置。
	 */
	public static native double[] jni_GetGlobalIndexBounds(long cacheBuilderHandle);
	
	/**
	 *    获取切片裁剪文件数字签名。
	 */
	public static native String jni_GetHashCode(long cacheBuilderHandle);
	
	/**
	 *    获取比例尺所属层号下的切片数据。
	 */
	public static native byte[] jni_GetImageData(long cacheBuilderHandle, String filePath, String fileName);
	
	/**
	 *    是否在切片裁剪文件后缀加上数字签名。
	 */
	public static native boolean jni_GetCacheUsingNewScheme(long cacheBuilderHandle);
	/**
	 * The setter paired with jni_GetCacheUsingNewScheme above.
	 */
	public static native void jni_SetCacheUsingNewScheme(long cacheBuilderHandle, boolean cacheUsingNewScheme);
	
	/**
	 *    设置是否需要数字签名。
	 */
	public static native void jni_SetHashCodeEnabled(long cacheBuilderHandle, boolean enabled);
	
	/**
	 *    判断缓存文件名是否需要数字签名。
	 */
	public static native boolean jni_IsHashCodeEnabled(long cacheBuilderHandle);
	
	/**
	 *    获取缓存版本。
	 */
	public static native int jni_GetVersion(long cacheBuilderHandle);
	
	/**
	 *    设置缓存版本。
	 */
	public static native void jni_SetVersion(long cacheBuilderHandle, int version);
	
	/**
	 *    将原始切片空间转换为紧凑型切片空间。
	 */
	public static native boolean jni_OriginalToCompact(long cacheBuilderHandle, String originalFolder, String compactFolder, String MaskFile);
	
	/**
	 *    将全球级别转为比例尺。
	 */
	public static native double[] jni_GlobalLevelToScale(int[] globalLevels, long cacheBuilderHandle, int dpi);
	
	/**
	 *    获取矢量瓦片裁剪类型。
	 */
	public static native int jni_GetTileType(long cacheBuilderHandle);
	/**
	 *    设置矢量瓦片裁剪类型。
	 */
	public static native void jni_SetTileType(long cacheBuilderHandle, int TileType);
	
	
	/**
	 *    增量裁剪缓存。
	 */
	public static native boolean jni_AppendBuild(long cahceBuilderHandle, long selfEventHandle);
	
	/**
	 *    获取输出的DPI。
	 */
	public static native double jni_GetDPI(long cahceBuilderHandle);
	/**
	 *    设置输出的DPI。
	 */
	public static native void jni_SetDPI(long cahceBuilderHandle, double DPI);
	
	/**
	 * Appending state can be set directly here, separately from the jni_AppendBuild call.
	 */
	public static native void jni_SetIsAppending(long cahceBuilderHandle, boolean isAppending);
	
	public static native boolean jni_IsAppending(long cahceBuilderHandle);
	
	public static native void jni_SetBigImageSize(long cahceBuilderHandle, int bigImageSize);
	
	/**
	 * Returns a handle to a native result object rather than a Java value.
	 */
	public static native long jni_GetBuildResult(long cahceBuilderHandle);
	
	/**
	 * The four log-related flags each have a matching setter just below.
	 */
	public static native boolean jni_IsDeleteLogFile(long cacheBuilderHandle);
	public static native boolean jni_IsRecordBlockInfo(long cacheBuilderHandle);
	public static native boolean jni_IsRecordScaleInfo(long cacheBuilderHandle);
	public static native boolean jni_IsRecordTotalInfo(long cacheBuilderHandle);
	
	public static native void jni_SetIsDeleteLogFile(long cacheBuilderHandle, boolean isDeleteLogFile);
	public static native void jni_SetIsRecordBlockInfo(long cacheBuilderHandle, boolean isRecordBlockInfo);
	public static native void jni_SetIsRecordScaleInfo(long cacheBuilderHandle, boolean isRecordScaleInfo);
	public static native void jni_SetIsRecordTotalInfo(long cacheBuilderHandle, boolean isRecordTotalInfo);
	
	public static native void jni_SetErrorLog(long cacheBuilderHandle, boolean isRecordErrorLog);
	
	/**
	 * jni_GetMaxRevisionNumber has no setter, so only the current revision number can be written.
	 */
	public static native int jni_GetRevisionNumber(long cacheBuilderHandle);
	public static native void jni_SetRevisionNumber(long cacheBuilderHandle, int revisionNumber);
	
	public static native int jni_GetMaxRevisionNumber(long cacheBuilderHandle);
	
	/**
	 * Takes two native handles, one for the dataset and one for its data source.
	 */
	public static native void jni_SetDataset(long cacheBuilderHandle, long datasetHandle, long dataSourceHandle);
	
	public static native int jni_GetBuildThreadCount(long cacheBuilderHandle);
	
	public static native void jni_SetBuildThreadCount(long cacheBuilderHandle, int buildThreadCount);
	
	/**
	 * The getters in this group take a handle to an object the caller has already created, fill
	 * it, and return a boolean outcome.
	 */
	public static native void jni_SetConnectionInfo(long cacheBuilderHandle, long connectionInfoHandle);
	
	public static native boolean jni_GetConnectionInfo(long cacheBuilderHandle, long connectionInfoHandle);
	
	public static native void jni_SetTileVersion(long cacheBuilderHandle, long tileVersionHandle);
	
	public static native boolean jni_GetTileVersion(long cacheBuilderHandle, long tileVersionHandle);
	
	/**
	 * These two MongoDB calls take only the builder handle, so any target they use must already be
	 * set on the builder.
	 */
	public static native boolean jni_CreateMongoDB(long cacheBuilderHandle);
	
	public static native boolean jni_UpdateMongoDB(long cacheBuilderHandle);
	
	/**
	 * The getters and setters for the remaining flags each pair up under matching names.
	 */
	public static native void jni_SetMultiProcessing(long cacheBuilderHandle, boolean multiProcessing);
	
	public static native boolean jni_IsMultiProcessing(long cacheBuilderHandle);
	
	public static native void jni_SetIgnoreInvalidDrawing(long cacheBuilderHandle, boolean ignoreInvalidDrawing);
	
	public static native boolean jni_IsIgnoreInvalidDrawing(long cacheBuilderHandle);
	
	public static native void jni_SetMVTStyleWithoutFont(long cacheBuilderHandle, boolean isStyleWithoutFont);
	
	public static native boolean jni_IsMVTStyleWithoutFont(long cacheBuilderHandle);
	
	public static native void jni_SetMVTWithAllField(long cacheBuilderHandle, boolean isWithAllField);
	
	public static native boolean jni_IsMVTWithAllField(long cacheBuilderHandle);
	
	/**
	 * The MVT tile buffer is an int, unlike the boolean MVT flags around it.
	 */
	public static native void jni_SetMVTTileBuffer(long cacheBuilderHandle, int tileBuffer);
	
	public static native int jni_GetMVTTileBuffer(long cacheBuilderHandle);
	
	public static native void jni_SetMVTWithoutFilter(long cacheBuilderHandle, boolean isWithoutFilter);
	
	public static native boolean jni_IsMVTWithoutFilter(long cacheBuilderHandle);
	
	/**
	 * One of the few calls that takes no builder handle; it works only from the font name, code
	 * point string and size.
	 */
	public static native String jni_ExportGlyph(String fontName, String unicode, int width, int height);
	
	/**
	 * Loads builder settings from the named MongoDB source; the strings are forwarded unchanged.
	 */
	public static native void jni_MongoDB2Builder(long cacheBuilderHandle, String address, String dataBase, String DatasetName, String user, String password);
	
	/**
	 * The resolution setting below is a double that goes with this on/off flag.
	 */
	public static native void jni_SetBuildFromOriginalResolution(long cacheBuilderHandle, boolean buildFromOriginalResolution);
	
	public static native boolean jni_IsBuildFromOriginalResolution(long cacheBuilderHandle);
	
	public static native double jni_GetScaleOriginalResolution(long cacheBuilderHandle);
	
	public static native void jni_SetScaleOriginalResolution(long cacheBuilderHandle, double scaleOriginalResolution);
	
}
