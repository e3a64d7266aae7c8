/*
 * Wraps a native point-cloud cache builder and a separate native spatial index. Both are allocated
 * in the constructors and released together in dispose. Most setters and getters first check that
 * the builder handle is nonzero, throwing IllegalStateException if it is not, and then forward to
 * PointCloudCacheBuilderNative; methods tied to the index check the index pointer instead of, or
 * as well as, the handle. build and the category methods choose between builder and index through
 * getProcessType: NORMAL works from the point-cloud list named on the builder, and any other type
 * works from settings pushed into the index by setPointCloudInfos. Progress from the native build
 * returns through the static steppedCallBack, which fans out to a listener list shared by every
 * instance, while the package-level static helpers take all their settings as arguments rather
 * than from an instance.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Point3D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.realspace.CacheFileType;
import com.torrerio.tilestorage.TileStorageConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * 点云单体化缓存文件生成器
 * </p>
 */
public class PointCloudCacheBuilder extends InternalHandleDisposable{
    /**
     * The listener list is static, so it is shared across all builders: a listener added on one
     * instance receives stepped events raised for any instance. It is created lazily on the first
     * add and is never reset to null.
     */
    private static transient Vector m_steppedListeners;
    /**
     * Static, and overwritten with "build" on every callback; it becomes the sender method name of
     * each SteppedEvent.
     */
    private static String m_senderMethodName;
    /**
     * Native event handle bound to this object, passed to both build paths. Only the no-arg
     * constructor creates it; with the three-argument constructor it keeps its default 0.
     */
    private long m_selfEventHandle;
    /**
     * Native spatial index used when the process type is not NORMAL; 0 means it was released by
     * dispose, and the index-based methods refuse to run on 0.
     */
    private long m_pPointCloudSpatialIndex = 0l;
    /**
     * Java-side copy of the last configuration given to setPointCloudInfos, returned as is by
     * getPointCloudInfos; null until that call.
     */
    private PointCloudFileInfo m_pointCloudFileInfo;
    /**
    * @Language=Java,CPP
     * <p>
     * 构造缓存文件生成器，需要进行点云列表文件设置
     * </p>
    */
    public PointCloudCacheBuilder(){
        // The builder handle is allocated first, then the index; setHandle stores the builder so
        // the getHandle checks in later calls pass.
        long handle =  PointCloudCacheBuilderNative.jni_New();
        this.m_pPointCloudSpatialIndex = PointCloudCacheBuilderNative.jni_NewIndex();
        this.m_pointCloudFileInfo = null;
        setHandle(handle, true);
        // Created after setHandle and given this, so native progress callbacks can name this
        // builder as their source.
        this.m_selfEventHandle = PointCloudCacheBuilderNative.jni_NewSelfEventHandle(this);
    }

    /**
     * @Language=Java,CPP
     * @param pointCloudListFileName
     * @param cacheFileOutputFolder
     * @param cacheFileName
     * 构造缓存文件生成器，可以通过缓存文件输出路径设置其他参数
     * <p>缓存文件名，缓存文件名即输出的缓存文件的文件名。</p>
     *
     * 输出缓存文件夹，这是输入输出时指定的文件夹路径
     */
    public PointCloudCacheBuilder(String pointCloudListFileName, String cacheFileOutputFolder, String cacheFileName) {
        // The list file, output folder and cache name are supplied at creation, so their setters
        // need not be called before build.
        long handle = PointCloudCacheBuilderNative.jni_New1(pointCloudListFileName, cacheFileOutputFolder, cacheFileName);
        this.m_pointCloudFileInfo = null;
        this.m_pPointCloudSpatialIndex = PointCloudCacheBuilderNative.jni_NewIndex();
        // No self event handle is created on this path, so m_selfEventHandle stays 0 and that is
        // the value build passes to native.
        setHandle(handle, true);
    }

    /**
     * @Language=Java,CPP
     * @return 若缓存成功，则返回true，否则为false。
     * <p>
     * 进行点云缓存文件的生成
     * </p>
     */
    public boolean build(){
        // A zero handle means dispose has already run; every path below depends on a live handle.
        if (getHandle()== 0) {
            String resource = InternalResource.loadString("PointCloudCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // getProcessType reads the mode from native on each call, so a setProcessType made
            // just before build decides which path runs.
            if (this.getProcessType() == ProcessFileType.NORMAL) {
                // NORMAL mode builds from the builder alone, using the list, output folder, cache
                // name and file type stored on it.
                return PointCloudCacheBuilderNative.jni_Build(getHandle(), this.m_selfEventHandle);
            } else {
                // Non-NORMAL mode also passes the spatial index, which carries the settings from
                // setPointCloudInfos, setCategoryField and setTileSplitType.
                return PointCloudCacheBuilderNative.jni_Build2(this.m_pPointCloudSpatialIndex, getHandle(), this.m_selfEventHandle);
            }
        }
    }

    /**
     * <p>
     * 设置输出缓存文件名称
     * </p>
     */
    public void setCacheName(String value){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("setCacheName(String value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else if (value == null ||value.length() == 0) {
            String resource = InternalResource.loadString("value", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            PointCloudCacheBuilderNative.jni_SetCacheName(getHandle(),value);
        }
    }

    /**
     * <p>
     * 获取输出缓存文件名称
     * </p>
     */
    public String getCacheName(){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("getCacheName()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Returns whatever native holds; the Java side keeps no copy of the cache name.
            return PointCloudCacheBuilderNative.jni_GetCacheName(getHandle());
        }
    }

    /**
     * <p>
     * 根据给定的点云文件列表生成该点云列表，包含点云文件的范围、点密度、空间参考系信息，返回是否生成成功
     * </p>
     */
    public boolean generatePointCloudList(String pointCloudListFileName,
                                          ArrayList<String> pointCloudCanVisualize,
                                          Point3D gdlOffset, PrjCoordSys prjCoordinates,
                                          PointCloudInfoType pointCloudInfoType,
                                          DataSeparator dataSeparator, DataRGBMode dataRGBMode,
                                          DataUnit dataUnit) {
        // Copies the list into an array for the native call; an empty list gives a zero-length
        // array. No builder handle is checked or used, so only the arguments decide the result.
        String[] pointCloudFiles = new String[pointCloudCanVisualize.size()];
        for (int i = 0; i < pointCloudCanVisualize.size(); i++) {
            pointCloudFiles[i] = pointCloudCanVisualize.get(i);
        }
        // The offset is unpacked into x, y and z, the coordinate system is sent as its native
        // handle, and each enum is sent as its value() integer.
        return PointCloudCacheBuilderNative.jni_GeneratePointCloudList(pointCloudListFileName,
                pointCloudFiles,
                gdlOffset.getX(), gdlOffset.getY(), gdlOffset.getZ(),
                InternalHandle.getHandle(prjCoordinates),
                pointCloudInfoType.value(), dataSeparator.value(),
                dataRGBMode.value(), dataUnit.value());
    }

    /**
    * @Language=Java,CPP
     * @param value
     * 输出缓存的文件夹，即输入输出时输出的文件夹路径
        * <p>
        * 设置输出缓存的文件夹
        * </p>
    */
    public void setOutputFolder(String value){
        if (getHandle()== 0) {
            String resource = InternalResource.loadString("setOutputFolder(String value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else if (value == null ||value.length() == 0) {
            String resource = InternalResource.loadString("value", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Stored in native only and read back by getOutputFolder.
            PointCloudCacheBuilderNative.jni_SetOutputFolder(getHandle(),value);
        }
    }

    /**
    * @Language=Java,CPP
     * <p>
     * 获取输出缓存的文件夹，即输入输出时输出的文件夹路径
     * </p>
    */
    public String getOutputFolder(){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("getOutputFolder()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            return PointCloudCacheBuilderNative.jni_GetOutputFolder(getHandle());
        }
    }
    /**
     * <p>
     * 设置mongodb数据库连接
     * </p>
     */
    public void setDatabaseConnection(TileStorageConnection value){
        if (getHandle()==0) {
            // Reuses the setOutputFolder context string for the disposed-object message.
            String resource = InternalResource.loadString("setOutputFolder(String value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else if (value == null) {
            String resource = InternalResource.loadString("value", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Connection fields go to native as a five-element array in fixed order: server,
            // database, name, user, password.
            String[] valueStr = null;
            if (value != null) {
                valueStr = new String[5];
                valueStr[0] = value.getServer();
                valueStr[1] = value.getDatabase();
                valueStr[2] = value.getName();
                valueStr[3] = value.getUser();
                valueStr[4] = value.getPassword();
            }
            PointCloudCacheBuilderNative.jni_SetTileStorageConnection(getHandle(), valueStr);
        }
    }

    /**
     * @Language=Java,CPP
     * @param value
         * <p>
         * 设置点云列表路径
         * </p>
     */
    public void setPointCloudListName(String value){
        // Same checks as the other string setters: disposed handle first, then null or empty
        // value.
        if (getHandle()==0) {
            String resource = InternalResource.loadString("setPointCloudListName(String value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else if (value == null ||value.length() == 0) {
            String resource = InternalResource.loadString("value", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            PointCloudCacheBuilderNative.jni_SetPointCloudListName(getHandle(),value);
        }
    }
    /**
     * <p>
     * 获取点云列表路径
     * </p>
     */
    public String getPointCloudListName(){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("getPointCloudListName()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            return PointCloudCacheBuilderNative.jni_GetPointCloudListName(getHandle());
        }
    }

    /**
     * @Language=Java,CPP
     * @param value
         * <p>
         * 设置点云单体化的时候是否生成法线数据
         * </p>
     */
    public void setGenerateNormal(boolean value){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("setGenerateNormal(String value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // The flag is forwarded without any further check; only the handle is validated.
            PointCloudCacheBuilderNative.jni_SetGenerateNormal(getHandle(),value);
        }
    }

    /**
     * @Language=Java,CPP
     * @param value
         * <p>
         * 设置点云s3mb生成时候的金字塔划分方式
         * </p>
     */
    public void setTilePyramidSplitType(PyramidSplitType value){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("setTilePyramidSplitType(PyramidSplitType value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // value.value() is evaluated here, so a null argument fails with NullPointerException
            // before native is reached.
            PointCloudCacheBuilderNative.jni_SetTilePyramidSplitType(getHandle(),value.value());
        }
    }

    /**
     * @Language=Java,CPP
     * <p>
     * 获取点云s3mb生成时候的金字塔划分方式
     * </p>
     */
    public PyramidSplitType getTilePyramidSplitType(){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("getTilePyramidSplitType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            int value = PointCloudCacheBuilderNative.jni_GetTilePyramidSplitType(getHandle());
            // The native integer is converted back into the enum through
            // InternalEnum.parseUGCValue.
            return (PyramidSplitType) InternalEnum.parseUGCValue(PyramidSplitType.class, value);
        }
    }

    /**
     * <p>
     * 获取点云分类选择项
     * </p>
     */
    public PointCloudCategoryField getCategoryField() {
        // Both native objects must be alive, even though each call below uses only one of them.
        if(getHandle()== 0 || this.m_pPointCloudSpatialIndex == 0l){
            String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        }else{
            // In NORMAL mode categories come from the point-cloud list, so an empty list name is
            // rejected before native is queried.
            if(this.getProcessType() == ProcessFileType.NORMAL && this.getPointCloudListName().isEmpty()){
                String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(resource);
            }else{
                int num ;
                if(this.getProcessType() == ProcessFileType.NORMAL){
                    num = PointCloudCacheBuilderNative.jni_GetCategoryField(getHandle());

                }else{
                    // Non-NORMAL mode reads the category from the spatial index instead of the
                    // builder.
                    num = PointCloudCacheBuilderNative.jni_GetCategoryField_Index(this.m_pPointCloudSpatialIndex);
                }
                return (PointCloudCategoryField)InternalEnum.parseUGCValue(PointCloudCategoryField.class, num);
            }
        }
    }

    /**
     * <p>
     * 设置点云分类选择项
     * </p>
     * <param name="value">设置的分类字段</param>
     */
    public void setCategoryField(PointCloudCategoryField value){
        if(getHandle() == 0 || m_pPointCloudSpatialIndex == 0l){
            String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        }else{
            // Same guard as in getCategoryField: NORMAL mode needs a non-empty list name.
            if(this.getProcessType() == ProcessFileType.NORMAL && this.getPointCloudListName().isEmpty()){
                String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(resource);
            }else{
                boolean flag;
                if(this.getProcessType() == ProcessFileType.NORMAL){
                    flag = PointCloudCacheBuilderNative.jni_SetCategoryField(getHandle(), value.value());
                }else{
                    flag = PointCloudCacheBuilderNative.jni_SetCategoryField_Index(this.m_pPointCloudSpatialIndex, value.value());
                }
                // A false return means native did not accept the value; it surfaces as
                // IllegalStateException rather than being ignored. The accepted values are the
                // ones listed by getValidCategoryFields.
                if(flag == false){
                    String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
                    throw new IllegalStateException(resource);
                }
            }
        }
    }

    /**
     * <p>
     * 获取输出缓存文件的类型，可选类型有OSGB，S3M，以及S3MB。
     * </p>
     */
    public CacheFileType getFileType() {
        if (getHandle() == 0) {
            String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Native and Java use different codes for the file type, and the switch translates
            // between them. For example, native 511 becomes 1, which parseUGCValue turns into a
            // CacheFileType constant.
            int fileType = PointCloudCacheBuilderNative.jni_GetFileType(getHandle());
            int resoutFileType;
            switch (fileType) {
                case 515:
                    resoutFileType = 2;
                    break;
                case 511:
                    resoutFileType = 1;
                    break;
                case 505:
                    resoutFileType = 0;
                    break;
                default:
                    // Any other native code is reported as an invalid cache file type instead of
                    // being mapped to a default.
                    String resource = InternalResource.loadString("fileType", "CacheFileTypeInvalid", "processing_resources");
                    throw new IllegalStateException(resource);
            }
            return (CacheFileType) InternalEnum.parseUGCValue(CacheFileType.class, resoutFileType);
        }
    }

    /**
     * <p>
     * 设置输出缓存文件类型，可选类型有OSGB，S3M，以及S3MB。
     * </p>
     * <param name="value">设置输出缓存文件类型。</param>
     */
    public void setFileType(CacheFileType value) {
        if (getHandle() == 0) {
            String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Inverse of the switch in getFileType: OSGB becomes 505, S3M becomes 511 and S3MB
            // becomes 515.
            int fileType = 0;
            if (value == CacheFileType.OSGB) {
                fileType = 505;
            } else if (value == CacheFileType.S3M) {
                fileType = 511;
            } else if (value == CacheFileType.S3MB) {
                fileType = 515;
            } else {
                // A null argument matches none of the comparisons above and also lands here, so
                // native is never called with the initial 0.
                String resource = InternalResource.loadString("value", "CacheFileTypeInvalid", "processing_resources");
                throw new IllegalStateException(resource);
            }
            PointCloudCacheBuilderNative.jni_SetFileType(getHandle(), fileType);
        }
    }

    /**
    * @Language=Java,CPP
     * <p>获取点云处理文件类型</p>
    */
    public ProcessFileType getProcessType(){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("PointCloudCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Read from native on each call; build, the category getters and setters, and
            // getValidCategoryFields all call this to pick their path.
            int value = PointCloudCacheBuilderNative.jni_GetProcessFileType(getHandle());
            return (ProcessFileType) InternalEnum.parseUGCValue(ProcessFileType.class, value);
        }
    }

    /**
    * @Language=Java,CPP
     * @param value
     * <p>设置点云处理文件类型</p>
    */
    public void setProcessType(ProcessFileType value){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("PointCloudCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // value.value() makes a null argument throw NullPointerException before the native
            // call.
            PointCloudCacheBuilderNative.jni_SetProcessFileType(getHandle(),value.value());
        }
    }
    /**
     * <p>
     * <p>根据给定的点云文件列表及点云文件信息生成该点云列表，包含点云文件的范围、点密度、空间参考系信息。</p>
     * </p>
     */
    public static boolean generatePointCloudList(ArrayList<String> pointCloudCanVisualize, PointCloudFileInfo pointCloudFileInfo) {
        // Static: works only from its arguments, and the list file name comes from
        // pointCloudFileInfo.getListFileName().
        String[] pointCloudFiles = new String[pointCloudCanVisualize.size()];
        for (int i = 0; i < pointCloudCanVisualize.size(); i++) {
            pointCloudFiles[i] = pointCloudCanVisualize.get(i);
        }

        double x = pointCloudFileInfo.getPosition().getX();
        double y = pointCloudFileInfo.getPosition().getY();
        double z = pointCloudFileInfo.getPosition().getZ();
        // The source coordinate system handle is sent in both branches below.
        long prjCoord = InternalHandle.getHandle(pointCloudFileInfo.getSrcPrjCoordSys());
        // With transformation enabled, the second native variant is called with true plus the
        // target system, the transform parameters and the method value; otherwise these are left
        // out entirely.
        if (pointCloudFileInfo.isTransEnable()) {
            long desPrjCoord = InternalHandle.getHandle(pointCloudFileInfo.getDesPrjCoordSys());
            long Handle = InternalHandle.getHandle(pointCloudFileInfo.getCoordSystemTransParameter());
            return PointCloudCacheBuilderNative.jni_GeneratePointCloudList2(pointCloudFileInfo.getListFileName(), pointCloudFiles,
                    x, y, z, prjCoord, true,
                    desPrjCoord, Handle, pointCloudFileInfo.getCoordSystemTransMethod().value(),
                    pointCloudFileInfo.getPointInfoType().value(),
                    pointCloudFileInfo.getPointDataSeparator().value(),
                    pointCloudFileInfo.getPointDataRGBMode().value(),
                    pointCloudFileInfo.getPointDataUnit().value());
        } else {
            return PointCloudCacheBuilderNative.jni_GeneratePointCloudList(pointCloudFileInfo.getListFileName(), pointCloudFiles,
                    x, y, z, prjCoord,
                    pointCloudFileInfo.getPointInfoType().value(),
                    pointCloudFileInfo.getPointDataSeparator().value(),
                    pointCloudFileInfo.getPointDataRGBMode().value(),
                    pointCloudFileInfo.getPointDataUnit().value());
        }

    }
    /**
     * <p><p>获取点云单体化配置信息。</p></p>
     */
    public PointCloudFileInfo getPointCloudInfos(){
        // Only the index pointer is checked; after dispose zeroes it, the stored configuration is
        // no longer returned.
        if (this.m_pPointCloudSpatialIndex == 0l) {
            String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            return m_pointCloudFileInfo;
        }
    }

    /**
     * <p>
     * <p>设置点云单体化配置信息。</p>
     * </p>
     */
    public void setPointCloudInfos(PointCloudFileInfo pointCloudInfoValue){
        if (this.m_pPointCloudSpatialIndex == 0l){
            String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        }else{
            // Stored before any native work, so getPointCloudInfos returns this object even if a
            // later step in this method throws.
            this.m_pointCloudFileInfo = pointCloudInfoValue;
            // Transformation values stay 0 unless transformation is enabled on the given info.
            long desHandle = 0;
            long transHandle = 0;
            int transType = 0;
            if (pointCloudInfoValue.isTransEnable()) {
                desHandle = InternalHandle.getHandle(pointCloudInfoValue.getDesPrjCoordSys());
                transHandle = InternalHandle.getHandle(pointCloudInfoValue.getCoordSystemTransParameter());
                transType = pointCloudInfoValue.getCoordSystemTransMethod().value();
            }
            // A null file-name list reaches native as null, not as an empty array.
            String[] pointCloudFiles = null;
            ArrayList<String> pointCloudFilesList = pointCloudInfoValue.getPointCloudFileNamesArray();
            if (pointCloudFilesList != null) {
                pointCloudFiles = new String[pointCloudFilesList.size()];
                for (int i = 0; i < pointCloudFilesList.size(); i++) {
                    pointCloudFiles[i] = pointCloudFilesList.get(i);
                }
            }

            // Group names map to lists of file names and are flattened into the two arrays below.
            HashMap<String, ArrayList<String>> dictGroupFileName = pointCloudInfoValue.getGroupFileNames();
            // With no group file names, an empty map is used so that the settings above still
            // reach the spatial index.
            if (dictGroupFileName == null) {
                dictGroupFileName = new HashMap<String, ArrayList<String>>();
            }

            String[] keys = new String[dictGroupFileName.size()];
            Object[] value = new Object[dictGroupFileName.size()];
            Iterator<String> keysSet = dictGroupFileName.keySet().iterator();
            Iterator<ArrayList<String>> valueSet = dictGroupFileName.values().iterator();
            ArrayList<String> keysList = new ArrayList<String>();
            ArrayList<String[]> valueList = new ArrayList<String[]>();
            // keys and value are parallel arrays: value[i] is the String[] of file names for
            // keys[i]. The pairing relies on keySet and values of the same unmodified HashMap
            // iterating in the same order. For example, {"g1": [a, b]} gives keys ["g1"] and value
            // [{a, b}].
            while (keysSet.hasNext()) {
                keysList.add(keysSet.next());
                ArrayList<String> valueArray = valueSet.next();
                // A null list stored under a group key would throw NullPointerException here.
                valueList.add(valueArray.toArray(new String[valueArray.size()]));
            }
            keys = keysList.toArray(new String[keysList.size()]);
            value = valueList.toArray(new Object[valueList.size()]);

            // The bounding box is sent as lower x, y, z and then upper x, y, z. Here the RGB mode
            // comes before the separator, the reverse of the order used in generatePointCloudList.
            PointCloudCacheBuilderNative.jni_SetPointCloudInfos(this.m_pPointCloudSpatialIndex, InternalHandle.getHandle(pointCloudInfoValue.getSrcPrjCoordSys()),
                    pointCloudInfoValue.isTransEnable(), desHandle, transHandle, transType,
                    pointCloudInfoValue.getPointInfoType().value(),
                    pointCloudInfoValue.getPointDataRGBMode().value(),
                    pointCloudInfoValue.getPointDataSeparator().value(),
                    pointCloudInfoValue.getPointDataUnit().value(),
                    pointCloudInfoValue.getPosition().getX(),
                    pointCloudInfoValue.getPosition().getY(),
                    pointCloudInfoValue.getPosition().getZ(),
                    pointCloudInfoValue.getBBoxMerged().getLower().x,
                    pointCloudInfoValue.getBBoxMerged().getLower().y,
                    pointCloudInfoValue.getBBoxMerged().getLower().z,
                    pointCloudInfoValue.getBBoxMerged().getUpper().x,
                    pointCloudInfoValue.getBBoxMerged().getUpper().y,
                    pointCloudInfoValue.getBBoxMerged().getUpper().z,
                    pointCloudFiles, pointCloudInfoValue.getPointDensity(),
                    pointCloudInfoValue.getArrClassify(), keys, value);
        }
    }

    @Override
    public void dispose() {
        // A non-disposable object throws instead of silently skipping the release.
        if (!getIsDisposable()) {
            String resource = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject", "processing_resources");
            throw new UnsupportedOperationException(resource);
        }
        long handle = this.getHandle();
        // If the handle is already 0 nothing happens, so a second dispose does nothing.
        if (handle != 0) {
            PointCloudCacheBuilderNative.jni_Delete(handle);
            // The index is released only together with a live builder handle, then zeroed so that
            // index-checking methods throw afterwards.
            if (this.m_pPointCloudSpatialIndex!=0l) {
                PointCloudCacheBuilderNative.jni_DeleteIndex(this.m_pPointCloudSpatialIndex);
                this.m_pPointCloudSpatialIndex = 0l;
            }
            // clearHandle runs last, so getHandle stays valid through the native deletes above.
            clearHandle();
        }
    }

    /**
     * <p>添加Stepped 事件的监听器。</p>
     */
    public synchronized void addSteppedListener(SteppedListener l) {
        if (m_steppedListeners == null) {
            m_steppedListeners = new java.util.Vector();
        }
        // Vector.contains compares with equals, so adding the same listener twice registers it
        // once.
        if (!m_steppedListeners.contains(l)) {
            m_steppedListeners.add(l);
        }
    }

    /**
     * <p>删除Stepped 事件的监听器。</p>
     */
    public synchronized void removeSteppedListener(SteppedListener l) {
        // Removing an unregistered listener, or removing when none were ever added, does nothing.
        if ((m_steppedListeners != null) && m_steppedListeners.contains(l)) {
            m_steppedListeners.remove(l);
        }
    }

    /**
     * <p>引擎的Stepped 事件的回调。</p>
     */
    static void steppedCallBack(PointCloudCacheBuilder source, int percent, long remainingTimeHandle, String message, String subProgrssMessage, long cancelHandle) {
        // Called from native with progress percent, remaining time and messages; a null source is
        // ignored and no event fires.
        if (source != null) {
            PointCloudCacheBuilder.m_senderMethodName = "build";
            // The current cancel flag is copied from native into the event and listeners may
            // change it. The value is then written back after fireStepped, which is how a listener
            // asks native to cancel.
            boolean cancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
            SteppedEvent event = new SteppedEvent(source, percent, remainingTimeHandle, message, subProgrssMessage, m_senderMethodName, cancel);
            fireStepped(event);
            InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, event.getCancel());
        }
    }

    protected static void fireStepped(SteppedEvent event) {
        if (m_steppedListeners != null) {
            // Listeners are read by index from a copy. A listener removed from inside stepped()
            // does not change it, and an add during the loop is not seen until the next event.
            java.util.Vector listeners = (java.util.Vector) m_steppedListeners.clone();
            int count = listeners.size();
            // Listeners run in registration order on the calling thread; an exception from one
            // propagates and skips the listeners after it.
            for (int i = 0; i < count; i++) {
                SteppedListener l = (SteppedListener) listeners.elementAt(i);
                l.stepped(event);
            }
        }
    }

    /**
     * <p>
     * 获取当前缓存文件创建配置可选择的所有分类字段
     * </p>
     */
    public ArrayList<PointCloudCategoryField> getValidCategoryFields(){
        if(getHandle()== 0 || this.m_pPointCloudSpatialIndex == 0l){
            String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        }else{
            // Same guard as the category getter and setter: NORMAL mode requires a non-empty list
            // name.
            if(this.getProcessType() == ProcessFileType.NORMAL && this.getPointCloudListName().isEmpty()){
                String resource = InternalResource.loadString("PointCloudCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(resource);
            }else{
                // An empty native array yields an empty list, not null.
                ArrayList<PointCloudCategoryField> fields = new ArrayList<PointCloudCategoryField>();
                int[] intFields;
                if(this.getProcessType() == ProcessFileType.NORMAL){
                    intFields  = PointCloudCacheBuilderNative.jni_GetAllValidCategory(getHandle());
                }else{
                    // Non-NORMAL mode asks the spatial index for its categories.
                    intFields = PointCloudCacheBuilderNative.jni_GetAllValidCategory_Index(this.m_pPointCloudSpatialIndex);
                }
                for(int i = 0; i < intFields.length; i++){
                    // Each native integer becomes a PointCloudCategoryField through parseUGCValue,
                    // keeping native order.
                    fields.add((PointCloudCategoryField) InternalEnum.parseUGCValue(PointCloudCategoryField.class, intFields[i]));
                }
                return fields;
            }
        }
    }

    /**
     * Static pass-through; no handle is involved, and aver is forwarded unchanged.
     */
    static void parsePointCloud(String strParseFile, String strOutOSGBPath, double aver){
        PointCloudCacheBuilderNative.jni_ParsePointCloud(strParseFile,strOutOSGBPath, aver);
    }

    static int[] caculateRowRangeAndColRange(double[] polygon,String xmlPath,int size){
        // Native fills this four-element buffer in place, and it is returned as is.
        int[] result = new int[4];
        PointCloudCacheBuilderNative.jni_CaculateRowRangeAndColRange(result,polygon, xmlPath, size);
        return result;
    }

    static String[] caculateRelatedLasFileList(int row,int col,String xmlPath){
        String path = PointCloudCacheBuilderNative.jni_CaculateRelatedLasFileListBasedColAndRow(row, col, xmlPath);
        // An empty native string means there are no related files and gives null; any other string
        // is split on ";" by InternalToolkitProcessing.splitString.
        if(path.compareToIgnoreCase("") == 0){
            return null;
        }else {
            return InternalToolkitProcessing.splitString(path,";");
        }
    }

    static void buildTile(String outPath,int row, int col, String[] relatedPointArr, TileStorageConnection mongodb, String xmlPath, double[] polygon, CacheFileType type, PointCloudCategoryField categoryCode){
        // A null connection reaches native as a null array; otherwise five strings go in the order
        // server, database, name, user, password.
        String[] valueStr = null;
        if (mongodb != null) {
            valueStr = new String[5];
            valueStr[0] = mongodb.getServer();
            valueStr[1] = mongodb.getDatabase();
            valueStr[2] = mongodb.getName();
            valueStr[3] = mongodb.getUser();
            valueStr[4] = mongodb.getPassword();
        }
        // Same type-to-code mapping as setFileType; null or any other type throws before native is
        // called.
        int fileType = 0;
        if (type == CacheFileType.OSGB) {
            fileType = 505;
        } else if (type == CacheFileType.S3M) {
            fileType = 511;
        } else if (type == CacheFileType.S3MB) {
            fileType = 515;
        } else {
            String resource = InternalResource.loadString("value", "CacheFileTypeInvalid", "processing_resources");
            throw new IllegalStateException(resource);
        }
        // categoryCode.value() throws NullPointerException for a null category.
        PointCloudCacheBuilderNative.jni_BuildTile2(outPath,row, col, relatedPointArr,valueStr,xmlPath, polygon,fileType, categoryCode.value());
    }

    static void generatePointCloudScp(String outPath,String xmlPath,TileStorageConnection mongodb){
        // Same conversion as in buildTile: null stays null, otherwise five strings are sent in
        // fixed order.
        String[] valueStr = null;
        if(mongodb!= null )
        {
            valueStr = new String[5];
            valueStr[0] = mongodb.getServer();
            valueStr[1] = mongodb.getDatabase();
            valueStr[2] = mongodb.getName();
            valueStr[3] = mongodb.getUser();
            valueStr[4] = mongodb.getPassword();
        }
        PointCloudCacheBuilderNative.jni_GeneratePointCloudScp(outPath, xmlPath, valueStr);
    }

    static boolean createMongoTileset(TileStorageConnection mongodb){
        String[] valueStr = null;
        if(mongodb!= null )
        {
            valueStr = new String[5];
            valueStr[0] = mongodb.getServer();
            valueStr[1] = mongodb.getDatabase();
            valueStr[2] = mongodb.getName();
            valueStr[3] = mongodb.getUser();
            valueStr[4] = mongodb.getPassword();
        }
        // Returns native's result unchanged; a null connection reaches native as null.
        return PointCloudCacheBuilderNative.jni_CreateMongoTileset(valueStr);
    }


    /**
     * @deprecated 请使用TileSplitType
    */
    @Deprecated
    public ImageTilingMode getImageTilingMode(){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("getImageTilingMode",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            int value = PointCloudCacheBuilderNative.jni_GetImageTilingMode(getHandle());
            // Only 0 maps to GLOBAL; every other native value maps to LOCAL.
            if(value == 0)
                return ImageTilingMode.GLOBAL;
            else
                return ImageTilingMode.LOCAL;
        }
    }

    /**
    * @Language=Java,CPP
     * <p>获取点云瓦片的切分方式，全局或局部。</p>
    */
    public ImageTilingMode getTileSplitType(){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("getTileSplitType",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Read from the spatial index, not from the builder handle checked above; 0 means
            // GLOBAL and anything else means LOCAL.
            int value = PointCloudCacheBuilderNative.jni_GetPointCloudTileSplitType(this.m_pPointCloudSpatialIndex);
            if(value == 0){
                return ImageTilingMode.GLOBAL;
            }else{
                return ImageTilingMode.LOCAL;
            }
        }
    }

    /**
     * <p>设置点云瓦片的切分方式，全局或局部。</p>
    */
    public void setTileSplitType(ImageTilingMode imageTilingModelValue){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("setTileSplitType",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Written to the spatial index, so it applies to the index-based build path.
            PointCloudCacheBuilderNative.jni_SetPointCloudTileSplitType(this.m_pPointCloudSpatialIndex, imageTilingModelValue.value());
        }
    }

    /**
     * @deprecated 请使用TileSplitType
     * @Language=Java,CPP
     * @param imageTilingModelValue
     */
    @Deprecated
    public void setImageTilingMode(ImageTilingMode imageTilingModelValue){
        if (getHandle()==0) {
            String resource = InternalResource.loadString("setImageTilingMode",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // Writes to the builder handle, not to the index used by setTileSplitType, so the two
            // settings are stored separately.
            PointCloudCacheBuilderNative.jni_SetImageTilingMode(getHandle(),imageTilingModelValue.value());
        }
    }

    /**
     * <p>获取指定点云文件中有效的分类信息</p>
     * @param fileName 点云文件名
     * @return 有效的分类值
     */
    public int[] getValidClassifyInfos(String fileName) {
        if (getHandle()==0) {
            String resource = InternalResource.loadString("getValidClassifyInfos",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        } else {
            // fileName is forwarded without a null or empty check.
            return PointCloudCacheBuilderNative.jni_GetValidClassifyInfos(getHandle(), fileName);
        }
    }

    /**
     * <p>设置源配置文件路径</p>
     * @param value
     */
    public void setSourceConfigFilePath(String value) {
        // Only the index is checked here, not the builder handle; value is forwarded with no null
        // or empty check.
        if (this.m_pPointCloudSpatialIndex == 0l){
            String resource = InternalResource.loadString("setSourceConfigFilePath",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resource);
        }
        PointCloudCacheBuilderNative.jni_SetSourceConfigFilePath(this.m_pPointCloudSpatialIndex, value);
    }
}
