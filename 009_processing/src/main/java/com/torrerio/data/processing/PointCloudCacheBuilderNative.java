/*
 * Static native entry points for point cloud cache work. Some methods act on a native builder or
 * index object addressed by a long handle. jni_New, jni_New1, jni_NewSelfEventHandle and
 * jni_NewIndex create that object, and jni_Delete or jni_DeleteIndex release it. Others, such as
 * jni_SplitFile, jni_MergeSubSCP, the list generators and the tile builders, take only paths,
 * arrays and numbers. PointCloudProcessor wraps jni_SplitFile and jni_MergeSubSCP, and turns the
 * six doubles from jni_SplitFile into a bounding box.
 */
package com.torrerio.data.processing;

public class PointCloudCacheBuilderNative {
    /**
     * Runs the builder at handle with a separate config handle and returns the native boolean
     * result; jni_Build2 is the form that also takes an index handle.
     */
    public static native boolean jni_Build(long handle, long configHandle);

    /**
     * 点云切片创建
     *
     * @return 点云切片创建对象的指针
     */
    public static native long jni_New();

    /**
     * Receives the Java builder object itself instead of settings.
     */
    public static native long jni_NewSelfEventHandle(PointCloudCacheBuilder targetObj);

    /**
     * 点云切片创建的析构
     *
     * @param targetHandle 点云切片创建的指针
     */
    public static native void jni_Delete(long targetHandle);

    /**
     * 点云切片创建
     *
     * @param cacheName       缓存名称
     * @param outputFolder    输出路径
     * @param pclListFileName PCL列表文件名称
     */
    public static native long jni_New1(String cacheName, String outputFolder, String pclListFileName);


    /**
     * Cache name and output folder can also be given at creation through jni_New1.
     */
    public static native void jni_SetCacheName(long handle, String cacheName);

    public static native String jni_GetCacheName(long handle);

    /**
     * @param outputFolder 点云切片的输出文件夹
     */
    public static native void jni_SetOutputFolder(long handle, String outputFolder);

    public static native String jni_GetOutputFolder(long handle);

    /**
     * Same list name that jni_New1 receives as its third argument.
     */
    public static native void jni_SetPointCloudListName(long handle, String pclListName);

    public static native String jni_GetPointCloudListName(long handle);

    /**
     * @param generateNormal 是否现场生成点的法向量
     */
    public static native void jni_SetGenerateNormal(long handle, boolean generateNormal);


    /**
     * 设置点云缓存的金字塔组织方式
     * @param splitType 缓存的金字塔组织方式
     */
    public static native void jni_SetTilePyramidSplitType(long handle, int splitType);


    /**
     * 获取点云缓存的金字塔组织方式
     *
     * @return PyramidSplitType值，表示点云缓存的金字塔组织方式
     */
    public static native int jni_GetTilePyramidSplitType(long handle);


    /**
     * 点云序列化
     */
    public static native boolean jni_GeneratePointCloudList(String outputFolder, String[] fileNames, double oriX, double oriY, double oriZ, long prjhandle, int dataType, int RGBiDen, int nMaxThreadCount, int category);

    /**
     * 点云序列化，带投影转换
     */
    public static native boolean jni_GeneratePointCloudList2(String outputFolder, String[] fileNames, double oriX, double oriY, double oriZ, long prjhandle, boolean generateNormal, long tranHandle, long transParamHandle, int dataType, int RGBiDen, int nMaxThreadCount, int category, int thinPoints);


    /**
     * @return 获取元素化的分类字段、该分类字段取自用户配置表，若没有或未指定则默认为0
     */
    public static native int jni_GetCategoryField(long handle);

    /**
     * 加载分类字段
     *
     * @param nValue 分类字段
     */
    public static native boolean jni_SetCategoryField(long handle, int nValue);

    /**
     * 点云文件类型
     */
    public static native void jni_SetFileType(long handle, int fileType);


    /**
     * 获取点云文件类型
     */
    public static native int jni_GetFileType(long handle);

    /**
     * @param fileType 点云缓存文件类型
     */
    public static native void jni_SetProcessFileType(long handle, int fileType);


    /**
     * 获取现场生成的点云缓存文件类型
     */
    public static native int jni_GetProcessFileType(long handle);


    /**
     * @param handle Index索引点云分块对象的指针
     */
    public static native void jni_DeleteIndex(long handle);

    /**
     * Index索引生成点云缓存文件 的创建
     */
    public static native long jni_NewIndex();

    /**
     * 以Index索引形式来构建点云缓存文件
     */
    public static native boolean jni_Build2(long handle, long indexHandle, long pclIndexConfig);

    /**
     * 获取元素化的分类字段、该分类字段取自用户配置表，若没有或未指定则默认为0
     */
    public static native int jni_GetCategoryField_Index(long handle);

    /**
     * 加载分类字段
     *
     * @param nValue 分类字段
     */
    public static native boolean jni_SetCategoryField_Index(long handle, int nValue);

    /**
     * 点云配置文件设置
     */
    public static native void jni_SetPointCloudInfos(long infosHandle, long handle, boolean generateNormal, long srcHandle, long desHandle, int infoType, int separator, int RGBMode, int unit, int sliceType, double startX, double startY, double startZ, double scaleX, double scaleY, double scaleZ, double rotateX, double rotateY, double rotateZ, String[] uARGBClassifyNames, float pointCountPerMeter, int[] uPointClassifyValues, String[] layerName, Object[] layerRectangels);

    /**
     * 获取Las或pcl文件所有有效标签信息
     */
    public static native int[] jni_GetAllValidCategory(long handle);


    /**
     * Index-object counterpart of jni_GetAllValidCategory, following the _Index naming used by the
     * category field getter and setter for indexes.
     */
    public static native int[] jni_GetAllValidCategory_Index(long handle);


    /**
     * 根据文件名称获取文件的分类字段值
     */
    public static native int[] jni_GetValidClassifyInfos(long handle, String fileName);


    /**
     * 拆分点云文件，返回范围
     */
    public static native double[] jni_SplitFile(String pclFile, String outputFolder, int PointCloudSliceType, int pclCacheType, int m_nMaxCuntEveryFolder);


    /**
     * 合并所有的子文件夹下的scp到输出文件下
     */
    public static native void jni_MergeSubSCP(String targetPCLFloder, String groupFileName);

    /**
     * Connection details go in as one string array rather than as separate arguments.
     */
    public static native void jni_SetTileStorageConnection(long handle, String[] connectionInfo);

    /**
     * 获取pcl点云文件的AllBounds
     */
    public static native void jni_ParsePointCloud(String outputFileName, String tmpFodler, double CosAverage);


    /**
     * 通过有效文件列表获取当前Tile的行列号
     */
    public static native boolean jni_CaculateRowRangeAndColRange(int[] vaildRows_Cols, double[] fileBounds, String mapWord, int level);

    /**
     * Tile 提交时其关联的点云服务清单
     */
    public static native String jni_CaculateRelatedLasFileListBasedColAndRow(int row, int col, String scpPath);


    /**
     * Tile创建时将Las文件转换为二进制文件
     */
    public static native void jni_BuildTile1(String TilePath, int level, int vaildLeafToRoot, String[] vailFileNames, String dbName, double[] shellBounds, int maxPCLCount);


    /**
     * Tile+Octree构建SCP时创建文件
     */
    public static native void jni_BuildTile2(String TilePath, int level, int vaildLeafToRoot, String[] vailFileNames, String[] leafVailFileNames,String dbName, double[] shellBounds, int maxPCLCount);

    /**
     * Overloads the Tile plus Octree jni_BuildTile2 above. This form takes a row and column,
     * related point file names, MongoDB values, an XML path, a polygon, a file type and a category
     * code.
     */
    public static native void jni_BuildTile2(String outPath, int row, int col, String[] relatedPointArr, String[] mongoDBValues, String xmlPath, double[] polygon, int fileType, int categoryCode);

    /**
     * 构建SCP文件
     */
    public static native void jni_GeneratePointCloudScp(String spcSavePath, String spcName, String[] vailleastFileNames);


    /**
     * Static and handle-free: takes only a string array of connection values and returns the
     * native boolean result.
     */
    public static native boolean jni_CreateMongoTileset(String[] mongoDBInfo);

    /**
     * 获取影像切片方式
     *
     * @return ImageTilingMode
     */
    public static native int jni_GetImageTilingMode(long handle);

    /**
     * 指定影像切片方式
     *
     * @param imageTilingMode
     */
    public static native void jni_SetImageTilingMode(long handle, int imageTilingMode);


    /**
     * 指定输入配置文件路径
     *
     * @param configFilePath
     */
    public static native void jni_SetSourceConfigFilePath(long handle, String configFilePath);


    /**
     * Split type travels as a plain int in both this getter and the setter below.
     */
    public static native int jni_GetPointCloudTileSplitType(long handle);

    public static native void jni_SetPointCloudTileSplitType(long handle,int value);

}
