/*
 * Configures and runs native tile-cache generation for raster sources (image, grid, volume or
 * mosaic datasets, or an image file) through two native builders: the inherited handle for local
 * tiling and m_pUGGlobalImageBuilder for global tiling. m_isLocalTile picks which handle most
 * getters and mode-specific operations use, while many setters pass both handles at once. The
 * chosen dataset is held in Java and pushed to native lazily by processDataset, just before scale
 * or level computation, config export and building. A typical sequence sets the source, output
 * folder, cache name and image format, calls computeOutputScales or computeLevel, and then build,
 * with progress reaching SteppedListeners through steppedCallBack; dispose frees both native
 * builders.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * <p>
 * 地理图像数据到Cache文件的转换类，将地理图像数据（以 Dataset 形式或者图像文件形式）转换成 UGC 格式的 Cache
 * 文件，同时支持利用地理栅格数据集构建地理图像数据的 UGC Cache 文件。<br />
 * 一般设定切片的图像格式、存储方式等参数，然后调用其 {@link #computeOutputScales} 方法计算可用的切片比例尺，
 * ImageCacheBuilder 类支持无配置文件和有配置文件建立切片两种方式进行切片，建立过程中均支持实时查看处理进度 （通过绑定 Stepped
 * 事件）<br />
 * 
 */
public class ImageCacheBuilder extends InternalHandleDisposable {

    /**
     * Current data source, held as the common Dataset type. Each typed getter returns it only when
     * it is of that getter's subtype, and processDataset sends it to native.
     */
    private Dataset m_dataset = null;

    /**
     * Set to true by every dataset setter and to false by setImageFileName. It gates every
     * processDataset call, so once an image file is chosen, the held dataset is no longer pushed
     * to native.
     */
    private boolean m_isDataset;

    // 存放切图区域对象
    private GeoRegion m_region = null;

    /**
     * Native event handle created for this instance in initialize and passed to every build call.
     * clearSelfEventHandle releases it during dispose.
     */
    private long m_selfEventHandle;

    /**
     * Native pointer of the global-tiling builder. It is used when m_isLocalTile is false, and
     * always by computeLevel, the sci conversion and extraction calls, and mosaic handling. Most
     * guards throw only when both this and the inherited handle are zero.
     */
    private long m_pUGGlobalImageBuilder;

    /**
     * Listeners notified by fireStepped. The Vector is created lazily by addSteppedListener, so
     * null means no listener was ever added.
     */
    transient Vector m_steppedListeners;

    /**
     * Static, so it is shared by all instances. steppedCallBack sets it to "build" before each
     * event, so every SteppedEvent reports that sender name.
     */
    private static String m_senderMethodName;

    /**
     * Java-side copy of the image file path, returned by getImageFileName. Only setImageFileName
     * writes it, so it stays null until then.
     */
    private String m_imageFileName;

    /**
     * Kept only in Java and handed to native at build time. For local tiling, a null or blank
     * value means the build runs without a password.
     */
    private String m_password;

    // 用 Colors 来管理 Handle
    private Colors m_colorTable = null;

    /**
     * The caller's array from the last setGridValueTable call; native received a clone of it.
     */
    private double[] m_gridValueTable = null;

    private boolean m_isNeededToReplace;

    /**
     * Tiling mode flag: true selects the inherited (local) builder, false selects
     * m_pUGGlobalImageBuilder. Every constructor starts it at true, and only setTilingMode changes
     * it afterwards.
     */
    private boolean m_isLocalTile;

    /**
     * Both native builders are created, and the local one is installed as the inherited handle
     * before any setter runs. This order matters because setOutputFolder and setCacheName throw
     * when both handles are zero. Output folder and cache name start as empty strings.
     * m_colorTable wraps the handle of a fresh Colors object that is marked non-disposable.
     */
    private void initialize() {
        long handle = CacheBuilderSCI3DNative.jni_New();
        this.m_pUGGlobalImageBuilder = CacheBuilderSCI3DNative.jni_New2();
        this.setHandle(handle, true);

        this.m_isNeededToReplace = false;
        this.m_dataset = null;
        this.m_region = null;
        this.setOutputFolder("");
        this.setCacheName("");
        Colors colorTable = new Colors();
        InternalHandleDisposable.setIsDisposable(colorTable, false);
        // m_colorTable is a second wrapper over the same native handle as colorTable;
        // getColorTable later re-points it to the builder's own table.
        this.m_colorTable = InternalColors.createInstance(InternalHandle.getHandle(colorTable), false);
        this.m_selfEventHandle = CacheBuilderSCI3DNative.jni_NewSelfEventHandle(this);
    }

    /**
     * Same setup as the default initialize, but it also stores the source and names. setHandle
     * must come before setDataset, because setDataset throws IllegalStateException while the
     * inherited handle is zero.
     */
    private void initialize(DatasetImage dataset, String outputFolder, String cacheName) {
        long handle = CacheBuilderSCI3DNative.jni_New();
        this.m_pUGGlobalImageBuilder = CacheBuilderSCI3DNative.jni_New2();

        this.setHandle(handle, true);
        this.m_isNeededToReplace = false;
        // A null or disposed dataset makes setDataset throw IllegalArgumentException here. On
        // success m_isDataset becomes true.
        this.setDataset(dataset);
        this.m_region = null;
        this.setOutputFolder(outputFolder);
        // setCacheName rejects only null, so the empty name passed by the two-argument constructor
        // is accepted.
        this.setCacheName(cacheName);
        Colors colorTable = new Colors();
        InternalHandleDisposable.setIsDisposable(colorTable, false);
        this.m_colorTable = InternalColors.createInstance(InternalHandle.getHandle(colorTable), false);
        this.m_selfEventHandle = CacheBuilderSCI3DNative.jni_NewSelfEventHandle(this);
    }

    /**
     * Sends m_dataset to native so the next computation or build sees the current source. It
     * throws IllegalStateException when no dataset is held, or when the dataset's handle is 0
     * because it was disposed.
     */
    private void processDataset() {
        if (this.m_dataset == null) {
            String resString = InternalResource.loadString("dataset",
                    "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(resString);
        } else {
            long datasetHandle = InternalHandle.getHandle(this.m_dataset);
            if (datasetHandle == 0) {
                String resString = InternalResource.loadString("dataset",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(resString);
            }
            // Mosaic datasets are given only to the global builder. Every other type goes through
            // a call that receives both builder handles.
            if (this.m_dataset.getType() == DatasetType.MOSAIC) {
                CacheBuilderSCI3DNative.jni_SetDatasetMosaic(this.m_pUGGlobalImageBuilder, datasetHandle);
            } else {
                CacheBuilderSCI3DNative.jni_SetDataset(this.getHandle(), this.m_pUGGlobalImageBuilder, datasetHandle);
            }
        }
    }

    /**
     * 
     * <p>
     * ImageCacheBuilder 类的构造函数，该构造函数不指定任何数据集，创建一个全新的 ImageCacheBuilder 对象。
     * </p>
     */
    public ImageCacheBuilder() {
        // No dataset is held and m_isDataset stays false. Nothing is pushed to native until a
        // source setter is called, and computeLevel is not run here.
        this.initialize();
        m_isLocalTile = true;
    }

    /**
     *
     * <p>
     * ImageCacheBuilder 类的构造函数，指定任何图像数据集。{@link #ImageCacheBuilder(DatasetImage,String)} 创建的
     * ImageCacheBuilder 对象没有打开的配置文件，如果构造函数中指定了输出 Cache 文件根目录 ，则表示新建了一个配置文件。
     * </p>
     * 
     * @param dataset
     *            指定图像数据集
     * @param outputFolder
     *            指定输出 cache 根目录
     * 
     * 
     */
    public ImageCacheBuilder(DatasetImage dataset, String outputFolder) {
        // An empty cache name is passed because setCacheName rejects null.
        this.initialize(dataset, outputFolder, "");
        m_isLocalTile = true;
        // setDataset has already set m_isDataset, so computeLevel pushes the dataset before the
        // global builder computes its default levels.
        this.computeLevel();
    }

    /**
     * 
     * <p>
     * ImageCacheBuilder 类的构造函数，指定任何图像数据集、输出 cache 文件根目录和输出 cache 文件夹名称。
     * {@link #ImageCacheBuilder(DatasetImage,String,String)} 根据指定的参数创建的 ImageCacheBuilder
     * 对象没有打开的配置文件，如果构造函数中指定了输出 Cache 文件根目录和输出 Cache 文件夹名称等 ，则表示新建了一个配置文件。
     * </p>
     * 
     * @param dataset
     *            指定图像数据集
     * @param outputFolder
     *            指定输出 cache 文件根目录
     * @param name
     *            指定输出 cache 文件夹名称
     * 
     * 
     */
    public ImageCacheBuilder(DatasetImage dataset, String outputFolder, String name) {
        this.initialize(dataset, outputFolder, name);
        m_isLocalTile = true;
        this.computeLevel();
    }

    /**
     * <p>
     * 获取当前 ImageCacheBuilder 的数据集
     * </p>
     * 
     * @return DatasetImage 数据集
     * 
     */
    public DatasetImage getDataset() {
        // Like most accessors here, this throws only when both native handles are zero, which is
        // the state clearHandle leaves after dispose.
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        DatasetImage dt = null;
        // Returns null when the held source is a grid, volume or mosaic dataset, or when no source
        // is set.
        if (m_dataset instanceof DatasetImage) {
            dt = (DatasetImage) m_dataset;
        }
        return dt;
    }

    /**
     * <p>
     * 设置切片的影像数据集。<br />
     * 地理图像数据集一般是影像数据集或栅格数据集。如果设置了该参数，则后续进行的切片操作都是针对该数据集进行。
     * </p>
     * 
     * @param dataset
     *            要设置的图像数据集
     * 
     * 
     */
    public void setDataset(DatasetImage dataset) {
        // Checks run in this order: null argument, then disposed dataset (both
        // IllegalArgumentException), then disposed builder (IllegalStateException). The dataset is
        // only stored here and reaches native at the next processDataset.
        if (dataset == null) {
            String resString = InternalResource.loadString("dataset",
                    "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(resString);
        } else {
            if (InternalHandle.getHandle(dataset) == 0) {
                String resString = InternalResource.loadString("dataset",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalArgumentException(resString);
            }
        }
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("setDataset()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Replaces a source of any other type, so getDatasetGrid, getDatasetVolume and
        // getDatasetMosaic return null afterwards.
        this.m_dataset = dataset;
        m_isDataset = true;
    }

    /**
     * <p>
     * 获取进行切片的栅格数据集，用于地形切片
     * </p>
     * 
     * @return DatasetGrid
     * 
     */
    public DatasetGrid getDatasetGrid() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        DatasetGrid dataset = null;
        // Returns null unless the held source is a DatasetGrid, for example after setDataset was
        // called with an image dataset.
        if (this.m_dataset instanceof DatasetGrid) {
            dataset = (DatasetGrid) m_dataset;
        }
        return dataset;
    }

    /**
     * <p>
     * 设置进行切片的栅格数据集，用于地形切片 <br />
     * 地理图像数据一般是影像数据集或栅格数据集，如果设置了该参数，则进行的后续切片操作都是针对该数据集
     * </p>
     * 
     * @param datasetGrid
     *            要设置的栅格数据集
     * 
     * 
     */
    public void setDatasetGrid(DatasetGrid datasetGrid) {
        // Uses the same checks and order as setDataset. The grid replaces any previous source and
        // later reaches native through processDataset's non-mosaic branch.
        if (datasetGrid == null) {
            String resString = InternalResource.loadString("dataset",
                    "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(resString);
        } else {
            if (InternalHandle.getHandle(datasetGrid) == 0) {
                String resString = InternalResource.loadString("dataset",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalArgumentException(resString);
            }
        }

        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("setDataset()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        this.m_dataset = datasetGrid;
        m_isDataset = true;
    }

    /**
     * <p>
     * 获取输出 cache 文件夹根目录
     * </p>
     * 
     * @return String 输出 cache 文件夹根目录
     * 
     */
    public String getOutputFolder() {

        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Reads from the builder of the current mode, whereas setOutputFolder passes both handles.
        if (m_isLocalTile)
            return CacheBuilderSCI3DNative.jni_GetOutputFolder(this.getHandle());
        return CacheBuilderSCI3DNative.jni_GetOutputFolder2(this.m_pUGGlobalImageBuilder);
    }

    /**
     * <p>
     * 设置输出 Cache 根目录。<br />
     * Cache 根目录是指存放 Cache 配置文件和 Cache 文件（图像块文件）的文件夹。
     * </p>
     * 
     * @param value
     *            要设置的输出 Cache 根目录
     * 
     * 
     */
    public void setOutputFolder(String value) {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Null and blank values are not rejected here; build and buildWithoutConfigFile are where
        // a null or blank folder throws IllegalArgumentException.
        CacheBuilderSCI3DNative.jni_SetOutputFolder(this.getHandle(), this.m_pUGGlobalImageBuilder, value);
    }

    /**
     * <p>
     * 获取切片文件夹名称
     * </p>
     * 
     * @return String 切片文件夹名称
     * 
     */
    public String getCacheName() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (m_isLocalTile)
            return CacheBuilderSCI3DNative.jni_GetCacheName(this.getHandle());
        return CacheBuilderSCI3DNative.jni_GetCacheName2(this.m_pUGGlobalImageBuilder);
    }

    /**
     * <p>
     * 设置输出切片文件夹名称
     * </p>
     * 
     * @param value
     *            要设置的 Cache 文件夹名称
     * 
     * 
     */
    public void setCacheName(String value) {
        // Only null is rejected, with IllegalArgumentException. An empty name is allowed, as
        // initialize itself passes "".
        if (value == null) {
            String resString = InternalResource.loadString("value",
                    "Global_StringIsNullOrEmpty", "processing_resources");
            throw new IllegalArgumentException(resString);
        }
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        CacheBuilderSCI3DNative.jni_SetCacheName(this.getHandle(), this.m_pUGGlobalImageBuilder, value);
    }

    /**
     * <p>
     * 获取当前裁剪几何对象。默认为空，空表示整块数据均参与切图。
     * </p>
     * 
     * @return GeoRegion
     * 
     */
    public GeoRegion getClipRegion() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        // The clip region is read from the builder of the current mode, and m_region caches the
        // Java wrapper across calls.
        long regionHandle = 0;
        if (m_isLocalTile)
            regionHandle = CacheBuilderSCI3DNative.jni_GetClipRegion(this.getHandle());
        else
            regionHandle = CacheBuilderSCI3DNative.jni_GetClipRegion2(this.m_pUGGlobalImageBuilder);

        // 尚无区域对象时新建，否则刷新已有对象的句柄
        if (m_region == null) {
            // A zero handle leaves m_region null, so the getter returns null.
            if (regionHandle != 0) {
                m_region = (GeoRegion) InternalGeometry.createInstance(regionHandle);
                // The wrapper over the builder's region is marked non-disposable; clearHandle
                // later detaches it during dispose.
                InternalHandleDisposable.setIsDisposable(m_region, false);

                // An empty region counts as no clip. The getter then returns null, and the next
                // call wraps the native region again.
                if (m_region.isEmpty()) {
                    m_region = null;
                }
            }
        } else {
            // An existing wrapper is re-pointed instead of replaced, so a GeoRegion returned
            // earlier tracks the builder's current clip region.
            InternalGeoRegion.clearHandle(m_region);
            InternalGeoRegion.refreshHandle(m_region, regionHandle);
        }
        return m_region;
    }

    /**
     * 
     * <p>
     * 设置裁剪对象，空表示整块数据集均参与集图。
     * </p>
     * 
     * @param clipRegion
     *            指定的裁剪对象
     * 
     * 
     */
    public void setClipRegion(GeoRegion clipRegion) {
        // Only the inherited handle is checked. Null clears the clip by sending handle 0 and drops
        // the cached wrapper. Otherwise the region's own handle is passed, and m_region is left
        // for getClipRegion to refresh.
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("setClipRegion(GeoRegion geoRegion)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (clipRegion == null) {
            CacheBuilderSCI3DNative.jni_SetClipRegion(this.getHandle(), 0, this.m_pUGGlobalImageBuilder);
            m_region = null;
        } else {
            long handle;
            handle = InternalHandle.getHandle(clipRegion);
            if (handle == 0) {
                String resString = InternalResource.loadString("geoRegion",
                        "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
                throw new IllegalArgumentException(resString);
            }
            CacheBuilderSCI3DNative.jni_SetClipRegion(this.getHandle(), handle, this.m_pUGGlobalImageBuilder);

        }
        // Keeps the caller's region referenced until after the native call has returned; with null
        // there is nothing to keep.
        InternalHandleDisposable.makeSureNativeObjectLive(clipRegion);
    }

    /**
     * <p>
     * 计算输出切片的比例尺。 计算结果与输出切片坐标系和原始图像范围有关
     * </p>
     * 
     * @return boolean 返回计算结果成功或失败
     * 
     */
    public boolean computeOutputScales() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The held dataset is pushed first, so the scales reflect the current source.
        // setSampleSize and setTilingMode call this method automatically when their value changes.
        if (m_isDataset) {
            processDataset();
        }
        boolean result = false;
        if (m_isLocalTile)
            result = CacheBuilderSCI3DNative.jni_ComputeOutputScales(this.getHandle());
        else
            result = CacheBuilderSCI3DNative.jni_ComputeOutputScales2(this.m_pUGGlobalImageBuilder);

        return result;
    }

    /**
     * 
     * <p>
     * 获取默认的切图比例尺
     * </p>
     * 
     * @return double [ ] 默认比例尺
     * 
     */
    public double[] getDefaultOutputScales() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // In local mode the local builder's defaults are returned; otherwise the global builder's.
        if (m_isLocalTile)
            return CacheBuilderSCI3DNative.jni_GetDefaultOutputScales(this.getHandle());
        return CacheBuilderSCI3DNative.jni_GetDefaultOutputScales2(this.m_pUGGlobalImageBuilder);
    }

    /**
     * 
     * <p>
     * 获取输出切片比例尺的说明信息。
     * </p>
     * 
     * @return HashMap &lt;key，String&gt; 比例尺说明键值对集合
     * 
     */
    public HashMap<Double, String> getOutputScaleCaptions() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Works in two passes. The count is read first, the arrays are sized to it, and native
        // fills them. For example, a count of 3 yields three scales and three captions paired by
        // index.
        int outputScalesCount = 0;
        if (m_isLocalTile)
            outputScalesCount = CacheBuilderSCI3DNative.jni_GetOutputScalesCount(this.getHandle());
        else
            outputScalesCount = CacheBuilderSCI3DNative.jni_GetOutputScalesCount2(this.m_pUGGlobalImageBuilder);

        double[] doubleScales = new double[outputScalesCount];
        String[] strCaptions = new String[outputScalesCount];
        HashMap<Double, String> result = new HashMap<Double, String>();
        if (m_isLocalTile)
            CacheBuilderSCI3DNative.jni_GetOutputScaleCaptions(this.getHandle(), doubleScales, strCaptions);
        else
            CacheBuilderSCI3DNative.jni_GetOutputScaleCaptions2(this.m_pUGGlobalImageBuilder, doubleScales,
                    strCaptions);

        // Equal scales collapse into one HashMap key, and the later caption wins, so the map can
        // hold fewer entries than outputScalesCount.
        for (int i = 0; i < outputScalesCount; i++)
        {
            result.put(doubleScales[i], strCaptions[i]);
        }

        return result;
    }

    /**
     * 
     * <p>
     * 设置配置文件切片的比例尺说明信息。
     * </p>
     * 
     * @param scaleCaptions
     *            比例尺说明键值对集合
     * 
     * 
     */
    public void setOutputScaleCaptions(HashMap<Double, String> scaleCaptions) {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        // A null map is reported as IllegalStateException, not IllegalArgumentException.
        if (scaleCaptions == null) {
            String resString = InternalResource.loadString("setOutputScaleCaptions()",
                    "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(resString);
        }

        // The arrays are filled in HashMap iteration order, which is unspecified, so scales reach
        // native unsorted. Each caption still stays at the same index as its scale. An empty map
        // sends two empty arrays.
        int outputScalesCount = scaleCaptions.size();
        double[] doubleScales = new double[outputScalesCount];
        String[] strCaptions = new String[outputScalesCount];

        // 将 key 和 value 分别添加到 doubleScales 和 strCaptions 对应位置上
        Iterator<Map.Entry<Double, String>> it = scaleCaptions.entrySet().iterator();
        Map.Entry<Double, String> entry = null;
        for (int i = 0; i < outputScalesCount; i++)
        {
            entry = it.next();
            doubleScales[i] = entry.getKey();
            strCaptions[i] = entry.getValue();
        }

        if (m_isLocalTile)
            CacheBuilderSCI3DNative.jni_SetOutputScaleCaptions(this.getHandle(), doubleScales, strCaptions);
        else
            CacheBuilderSCI3DNative.jni_SetOutputScaleCaptions2(this.m_pUGGlobalImageBuilder, doubleScales, strCaptions);

    }

    /**
     * 
     * <p>
     * 获取输出比例尺数组，仅局部切图方式下有效，全局切图方式下返回 null
     * </p>
     * 
     * @return double[] 获取输出比例尺
     * 
     */
    public double[] getOutputScales() {
        // Only the inherited handle is checked. In global mode the method returns null without
        // calling native.
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("getOutputScales()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (m_isLocalTile)
            return CacheBuilderSCI3DNative.jni_GetOutputScales(this.getHandle());
        return null;
    }

    /**
     * <p>
     * 设置输出比例尺数组，使用自定义的比例尺进行切图，仅局部切图方式下有效
     * </p>
     * 
     * @param values
     *            要设置的输出比例尺数组
     * 
     * 
     */
    public void setOutputScales(double[] values) {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // A null array is ignored without error. In global mode nothing is sent and no error is
        // raised. In local mode, native returning false means it rejected the scales, which
        // becomes IllegalArgumentException.
        if (values == null)
            return;
        boolean result = false;
        if (m_isLocalTile)
            result = CacheBuilderSCI3DNative.jni_SetOutputScales(this.getHandle(), values);
        if (m_isLocalTile && !result)
        {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "CacheBuilder_IllegalScales", "processing_resources");
            throw new IllegalArgumentException(resString);
        }
    }

    /**
     * 
     * <p>
     * 获取切片的起始级别，局部切图方式下返回0
     * </p>
     * 
     * @return int 返回切片起始级别
     * 
     */
    public int getBeginLevel() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Local mode returns 0 without calling native. Because getEndLevel also returns 0 there,
        // the level check in build always passes in local mode.
        if (m_isLocalTile)
            return 0;
        return CacheBuilderSCI3DNative.jni_GetBeginLevel(this.m_pUGGlobalImageBuilder);
    }

    /**
     * <p>
     * 设置切片的起始级别，仅全局切图方式下有效
     * </p>
     * 
     * @param beginLevel
     *            要设置的起始级别
     * 
     * 
     */
    public void setBeginLevel(int beginLevel) {
        // A negative level is rejected before the disposal check, so it throws
        // IllegalStateException even on a disposed builder. In local mode a valid value is
        // discarded.
        if (beginLevel < 0) {
            String resString = InternalResource.loadString("beginLevel",
                    "CacheBuilderSCI3D_BeginLevelShouldNotBeNegative",
                    "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (m_isLocalTile)
            return;
        CacheBuilderSCI3DNative.jni_SetBeginLevel(this.m_pUGGlobalImageBuilder, beginLevel);
    }

    /**
     * <p>
     * 获取切图对应的图像文件绝对路径
     * </p>
     * 
     * @return String 返回切图对应的图像文件绝对路径
     * 
     */
    public String getImageFileName() {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("getImageFileName()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Returns the Java-held path, or null if setImageFileName was never called.
        return m_imageFileName;
    }

    /**
     * 
     * <p>
     * 设置切图对应的图像文件绝对路径，设置后根据该图像文件建立切片，不再使用已设置的数据集
     * </p>
     * 
     * @param imageFileName
     *            图像文件绝对路径名称
     * 
     * 
     */
    public void setImageFileName(String imageFileName) {
        // A non-blank path switches the source to the file: m_isDataset becomes false, so
        // processDataset is skipped from then on. m_dataset itself stays set and is still returned
        // by the dataset getters. Null or whitespace-only input, such as "  ", throws
        // IllegalStateException before the handle is checked.
        if (imageFileName != null && imageFileName.trim().length() != 0) {
            if (this.getHandle() == 0) {
                String resString = InternalResource.loadString("setImageFileName()",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(resString);
            }
            m_imageFileName = imageFileName;
            m_isDataset = false;
            CacheBuilderSCI3DNative.jni_SetImageFileName(this.getHandle(), imageFileName);
        } else {
            String resString = InternalResource.loadString("imageFileName",
                    "CacheBuilderSCI3D_ImageFileNameShouldNotBeNull",
                    "processing_resources");
            throw new IllegalStateException(resString);
        }

    }

    /**
     * <p>
     * 获取添加的切片图像类型 CacheImageType 枚举型，进行地理图像数据切片时的格式类型
     * </p>
     * 
     * @return CacheImageType 返回添加的切片图像类型
     * 
     */
    public CacheImageType getImageType() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        int result = 0;
        if (m_isLocalTile)
            result = CacheBuilderSCI3DNative.jni_GetImageType(this.getHandle());
        else
            result = CacheBuilderSCI3DNative.jni_GetImageType2(this.m_pUGGlobalImageBuilder);
        // The native integer code is mapped back to a CacheImageType constant through
        // parseUGCValue.
        return (CacheImageType) InternalEnum.parseUGCValue(CacheImageType.class, result);
    }

    /**
     * <p>
     * 设置添加的切片图像类型，进行地理图像数据切片时的格式类型
     * </p>
     * 
     * @param imageType
     *            要设置的切图图像格式类型
     * 
     * 
     */
    public void setImageType(CacheImageType imageType) {
        // Null throws IllegalStateException before the disposal check. The enum's integer value is
        // passed with both handles, regardless of mode.
        if (imageType == null) {
            {
                String resString = InternalResource.loadString("imageType",
                        "CacheBuilderSCI3D_CacheImageTypeShouldNotBeNull",
                        "processing_resources");
                throw new IllegalStateException(resString);
            }
        }
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        CacheBuilderSCI3DNative.jni_SetImageType(this.getHandle(), this.m_pUGGlobalImageBuilder, imageType.value());
    }

    /**
     * <p>
     * 获取添加的切片图像的存储类型
     * </p>
     * 
     * @return {@link StorageType}
     * 
     */
    public StorageType getStorageType() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("getStorageType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        int result = 0;
        if (m_isLocalTile)
            result = CacheBuilderSCI3DNative.jni_GetStorageType(this.getHandle());
        else
            result = CacheBuilderSCI3DNative.jni_GetStorageType2(this.m_pUGGlobalImageBuilder);
        // The native integer code is mapped back to a StorageType constant.
        return (StorageType) InternalEnum.parseUGCValue(StorageType.class, result);
    }

    /**
     * 
     * <p>
     * 设置添加的切片图像的存储类型 {@link StorageType}
     *
     * </p>
     * 
     * @param storageType
     *            要设置的 cache 存储类型
     * 
     * 
     */
    public void setStorageType(StorageType storageType) {
        // Null throws IllegalStateException before the disposal check. The integer value goes to
        // native with both handles.
        if (storageType == null) {
            String resString = InternalResource.loadString("storageType",
                    "CacheBuilderS_StorageTypeShouldNotBeNull",
                    "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        CacheBuilderSCI3DNative.jni_SetStorageType(this.getHandle(), this.m_pUGGlobalImageBuilder,
                storageType.value());
    }

    /**
     * <p>
     * 获取切片的结束级别，局部切图方式下返回0<br />
     * 影像数据集，影像文件，或栅格数据集经过切片后将生成结束级别对应的图像
     * </p>
     * 
     * @return int 返回切片结束级别
     * 
     */
    public int getEndLevel() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Local mode returns 0 without calling native. Only the global builder keeps a level
        // range.
        if (m_isLocalTile)
            return 0;
        return CacheBuilderSCI3DNative.jni_GetEndLevel(this.m_pUGGlobalImageBuilder);
    }

    /**
     * <p>
     * 设置切片的结束级别，仅全局切图方式下有效<br />
     * 影像数据集，影像文件，或栅格数据集经过切片后将生成结束级别对应的图像
     * </p>
     * 
     * @param endLevel
     *            要设置的结束级别
     * 
     * 
     */
    public void setEndLevel(int endLevel) {
        // A negative level throws IllegalStateException, even on a disposed builder. In local mode
        // the value is silently discarded.
        if (endLevel < 0) {
            String resString = InternalResource.loadString("endLevel",
                    InternalResource.CacheBuilderSCI3DEndLevelShouldNotBeNegative,
                    "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (m_isLocalTile) {
            return;
        } else {
            CacheBuilderSCI3DNative.jni_SetEndLevel(this.m_pUGGlobalImageBuilder, endLevel);
        }
    }

    /**
     * <p>
     * 获取建立的切片的默认起始级别，局部切图方式下返回0 <br />
     * 可以通过 {@link #computeLevel()} 计算默认的起始级别
     * </p>
     * 
     * @return int 返回默认起始级别
     * 
     */
    public int getDefaultBeginLevel() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The default levels come from the global builder, which computeLevel fills; constructors
        // that take a dataset already run computeLevel.
        if (m_isLocalTile)
            return 0;
        else
            return CacheBuilderSCI3DNative.jni_GetDefaultBeginLevel(this.m_pUGGlobalImageBuilder);
    }

    /**
     * <p>
     * 此方法用来获取默认的切片结束级别，局部切图方式下返回0 <br />
     * 可以通过 {@link #computeLevel()} 计算默认的结束级别
     * </p>
     * 
     * @return int 指定默认的切片结束级别
     * 
     */
    public int getDefaultEndLevel() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (m_isLocalTile)
            return 0;
        else
            return CacheBuilderSCI3DNative.jni_GetDefaultEndLevel(this.m_pUGGlobalImageBuilder);
    }

    /**
     * 
     * <p>
     * 获取用于定义地形图像数据切片中抽稀过程的采样点数量
     * </p>
     * 
     * @return int 返回用于定义地形切图的采样点数量 在处理地形图片切片的过程中，需要
     *         将地形切片后的原始图像进行抽稀处理，即从原始图像中取几个采样点，切片后的图像由这几个采样点经插值后组成
     * 
     */
    public int getSampleSize() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Reads from the builder of the current mode.
        if (m_isLocalTile)
            return CacheBuilderSCI3DNative.jni_GetSampleSize(this.getHandle());
        return CacheBuilderSCI3DNative.jni_GetSampleSize2(this.m_pUGGlobalImageBuilder);
    }

    /**
     * <p>
     * 设置用于定义地形图像数据切片中抽稀过程的采样点数量 <br />
     * 在处理地形图片切片的过程中，需要对地形切片后的原始图像进行抽稀处理，即从原始图像中取几个采样点，切片
     * 后的图像由这几个采样点经插值后组成。采样点数量改变时会重新计算输出比例尺
     * </p>
     * 
     * @param value
     *            要设置的地形采样点数量
     * 
     * 
     */
    public void setSampleSize(int value) {
        // Negative values are rejected before the disposal check, and zero is accepted. The
        // dataset is pushed first, so any recomputation sees the current source.
        if (value < 0) {
            String resString = InternalResource.loadString("sampleSize",
                    InternalResource.CacheBuilderSCI3DSampleSizeShouldNotBeNegative,
                    "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (m_isDataset) {
            processDataset();
        }
        // The previous value is always read from the local builder. computeOutputScales runs only
        // when it differs from the new value; for example, 8 to 16 recomputes, while 16 to 16 does
        // not.
        int oldValue = CacheBuilderSCI3DNative.jni_GetSampleSize(this.getHandle());
        CacheBuilderSCI3DNative.jni_SetSampleSize(this.getHandle(), this.m_pUGGlobalImageBuilder, value);
        if (oldValue != value) {
            computeOutputScales();
        }
    }

    /**
     * 
     * <p>
     * 获取进行地理图像数据切片时所需要的密码
     * </p>
     * 
     * @return String 返回切片时所需要的密码
     * 
     */
    public String getPassword() {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("getPassword()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Returns the Java-held password; native receives it only when a build starts.
        return m_password;
    }

    /**
     * 
     * <p>
     * 设置进行地理图像数据切片时所需要的密码
     * </p>
     * 
     * @param password
     *            指定进行切片时所需要的密码
     * 
     * 
     */
    public void setPassword(String password) {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("setPassword()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        m_password = password;
    }

    /**
     * <p>
     * 获取颜色表，用于地形切片颜色设置
     * </p>
     * 
     * @return Colors 颜色表对象
     * 
     */
    public Colors getColorTable() {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("getColorTable()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Asks the local builder for its color table handle. When that handle is non-zero and
        // differs from the wrapper's, the wrapper is re-pointed, so every call returns the same
        // Colors object, which tracks the native table. A zero handle keeps the wrapper as it is.
        long handle = 0;
        handle = CacheBuilderSCI3DNative.jni_GetColorTable(this.getHandle());
        if (m_colorTable != null && handle != 0 && InternalHandle.getHandle(m_colorTable) != handle) {
            InternalColors.changeHandle(m_colorTable, handle);
        }

        return m_colorTable;
    }

    /**
     * <p>
     * 设置颜色表，用于地形切片颜色设置 <br />
     * 颜色表是栅格数据集数值到颜色的映射表，每一个栅格数值都有一个颜色和它对应，从而使得不同范围的栅格数值显示不同
     * 的颜色，要创建其新的颜色表对象，可以使用 Colors 类的构造函数{@link Colors#Colors()}
     * </p>
     * 
     * @param colorTable
     *            要设置的颜色表对象
     * 
     * 
     */
    public void setColorTable(Colors colorTable) {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("setColorTable(Colors colorTable)()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // 传入颜色表的副本
        Colors tempColors = new Colors(colorTable);
        long handle = InternalHandle.getHandle(tempColors);
        CacheBuilderSCI3DNative.jni_SetColorTable(this.getHandle(), handle);
        // Keeps the copy referenced past the native call so it is still live while native reads
        // it.
        InternalHandleDisposable.makeSureNativeObjectLive(tempColors);
    }

    /**
     * <p>
     * 获取栅格数据集数值表，用于地形切片
     * </p>
     * 
     * @return double[] 数值表
     * 
     */
    public double[] getGridValueTable() {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("getGridValueTable()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        return m_gridValueTable;
    }

    /**
     * 
     * <p>
     * 设置栅格数据集数值表，用于地形切片 <br />
     * 数值表是栅格数据集数值到颜色的映射表
     * </p>
     * 
     * @param value
     *            要设置的数据集数值表
     * 
     * 
     */
    public void setGridValueTable(double[] value) {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("setGridValueTable(double[] value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The null check comes after the disposal check, so a disposed builder reports
        // IllegalStateException even for null input.
        if (null == value) {
            String resString = InternalResource.loadString("", "Global_ArgumentNull",
                    "processing_resources");
            throw new IllegalArgumentException(resString);
        }
        // Native gets a clone, while the field keeps the caller's array. getGridValueTable returns
        // that same array, so later edits to it change what the getter returns but not what native
        // received.
        double[] gridTable = value.clone();
        CacheBuilderSCI3DNative.jni_SetGridValueTable(this.getHandle(), gridTable);
        m_gridValueTable = value;
    }

    /**
     * 
     * <p>
     * 获取栅格特殊值对应的颜色，用于地形切片
     * </p>
     * 
     * @return Color 栅格特殊值对应的颜色
     * 
     */
    public Color getSpecialValueColor() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        int iResult = 0;
        if (m_isLocalTile)
            iResult = CacheBuilderSCI3DNative.jni_GetGridSpecialValueColor(this.getHandle());
        else
            iResult = CacheBuilderSCI3DNative.jni_GetGridSpecialValueColor2(this.m_pUGGlobalImageBuilder);

        // new Color(int) uses only the low 24 bits, so the returned color is always opaque; for
        // example, native value 0x80FF0000 comes back as opaque red.
        return new Color(iResult);
    }

    /**
     * 
     * <p>
     * 设置栅格特殊值对应的颜色，用于地形切片
     * </p>
     * 
     * @param value
     *            要设置的栅格特殊值对应的颜色
     * 
     * 
     */
    public void setSpecialValueColor(Color value) {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        // getRGB packs alpha into the high byte, for example 0xFFFF0000 for opaque red. A null
        // color throws NullPointerException here.
        int iValue = value.getRGB();
        CacheBuilderSCI3DNative.jni_SetGridSpecialValueColor(this.getHandle(), this.m_pUGGlobalImageBuilder, iValue);
    }

    /**
     * 
     * <p>
     * 获取栅格无数据值对应的高程，用于地形切片
     * </p>
     * 
     * @return double 栅格无数据值
     * 
     */
    public double getSpecialValue() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        double dResult = 0;
        // Reads from the builder of the current mode, while the setter passes both handles.
        if (m_isLocalTile)
            dResult = CacheBuilderSCI3DNative.jni_GetGridSpecialValue(this.getHandle());
        else
            dResult = CacheBuilderSCI3DNative.jni_GetGridSpecialValue2(this.m_pUGGlobalImageBuilder);

        return dResult;
    }

    /**
     * 
     * <p>
     * 设置栅格无数据值对应的高程，用于地形切片
     * </p>
     * 
     * @param value
     *            要设置的栅格无数据值
     * 
     * 
     */
    public void setSpecialValue(double value) {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        CacheBuilderSCI3DNative.jni_SetGridSpecialValue(this.getHandle(), this.m_pUGGlobalImageBuilder, value);
    }

    /**
     * 
     * <p>
     * 获取栅格无数据值是否透明，用于地形切片
     * </p>
     * 
     * @return boolean 栅格无数据值是否透明
     * 
     */
    public boolean isSpecialValueTransparent() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        boolean result = false;
        // Reads from the builder of the current mode, while the setter passes both handles.
        if (m_isLocalTile)
            result = CacheBuilderSCI3DNative.jni_IsSpecialValueTransparent(this.getHandle());
        else
            result = CacheBuilderSCI3DNative.jni_IsSpecialValueTransparent2(this.m_pUGGlobalImageBuilder);

        return result;
    }

    /**
     * 
     * <p>
     * 设置栅格无数据值是否透明，用于地形切片
     * </p>
     * 
     * @param transparent
     *            指定栅格无数据值是否透明
     * 
     * 
     */
    public void setSpecialValueTransparent(boolean transparent) {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        CacheBuilderSCI3DNative.jni_SetSpecialValueTransparent(this.getHandle(), this.m_pUGGlobalImageBuilder,
                transparent);
    }

    /**
     * 
     * <p>
     * 获取动态投影的坐标系类型。局部切图方式下根据底层设置返回经纬坐标系或平面无投影坐标系；
     * 全局切图方式下总是返回经纬坐标系。
     * </p>
     * 
     * @return PrjCoordSysType 动态投影的坐标系类型
     */
    public PrjCoordSysType getDynamicPrjCoordSysType() {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("isDynamicProjection()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The native value is always read from the local builder. In local mode 1 maps to
        // longitude/latitude and any other value to non-earth; global mode always answers
        // longitude/latitude.
        int value = CacheBuilderSCI3DNative.jni_GetDynamicPrjCoordSysType(this.getHandle());
        if (m_isLocalTile) {
            if (value == 1) {
                return PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
            } else {
                return PrjCoordSysType.PCS_NON_EARTH;
            }
        }
        return PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
    }

    /**
     * <p>
     * 设置动态投影的坐标系类型，仅局部切图方式下有效。指定经纬坐标系时按经纬坐标系处理，其他类型按非经纬坐标系处理。
     * </p>
     * 
     * @param prjType
     *            动态投影的坐标系类型
     */
    public void setDynamicPrjCoordSysType(PrjCoordSysType prjType) {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("setDynamicProjection(boolean dynamicProjection)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The dataset is pushed even in global mode, where nothing else happens. In local mode
        // only PCS_EARTH_LONGITUDE_LATITUDE sends 1; null and every other type send 0.
        if (m_isDataset) {
            processDataset();
        }

        if (m_isLocalTile) {
            int isEarth = 0;
            if (prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
                isEarth = 1;
            }
            CacheBuilderSCI3DNative.jni_SetDynamicPrjCoordSysType(this.getHandle(), isEarth);
        }
        return;
    }

    /**
     * 
     * <p>
     * 生成Cache，开始切图
     * </p>
     * 
     * @return boolean 是否建图成功
     * 
     */
    public boolean build() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        // Steps run in this order: push the dataset, validate the output folder, validate the
        // level range, then call the native build of the current mode with the event handle, which
        // drives progress events.
        if (m_isDataset) {
            processDataset();
        }
        // The folder is read from the builder of the current mode. Null or whitespace-only throws
        // IllegalArgumentException before any tiles are built.
        if (this.getOutputFolder() == null || this.getOutputFolder().trim().length() == 0) {
            String resString = InternalResource.loadString("ouputFolder",
                    "Global_StringIsNullOrEmpty", "processing_resources");
            throw new IllegalArgumentException(resString);
        }

        // In local mode both levels are 0, so this check passes. In global mode, for example,
        // begin 5 and end 3 throws IllegalArgumentException.
        if (this.getBeginLevel() > this.getEndLevel()) {
            String resString = InternalResource.loadString("build()",
                    InternalResource.CacheBuilderSCI3DEndLevelShouldNotLessThanBeginLevel,
                    "processing_resources");
            throw new IllegalArgumentException(resString);
        }

        if (m_isLocalTile) {
            // Local mode uses the password variant only for a non-blank password; "   " counts as
            // none. Global mode passes m_password as it is, including null.
            if (m_password != null && m_password.trim().length() != 0)
                return CacheBuilderSCI3DNative.jni_BuildWithPassword(this.getHandle(), m_selfEventHandle, m_password);
            else
                return CacheBuilderSCI3DNative.jni_Build(this.getHandle(), m_selfEventHandle);

        } else {
            return CacheBuilderSCI3DNative.jni_Build2(this.m_pUGGlobalImageBuilder, m_selfEventHandle, m_password);
        }
    }

    /**
     * <p>
     * 使用当前设置的参数生成Cache，不生成配置文件
     * </p>
     * 
     * @return boolean
     */
    public boolean buildWithoutConfigFile() {
        // Performs the same checks in the same order as build; only the native entry points
        // differ.
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        if (m_isDataset) {
            processDataset();
        }
        // 切图根目录为空则报错
        if (this.getOutputFolder() == null || this.getOutputFolder().trim().length() == 0) {
            String resString = InternalResource.loadString("ouputFolder",
                    "Global_StringIsNullOrEmpty", "processing_resources");
            throw new IllegalArgumentException(resString);
        }
        if (this.getBeginLevel() > this.getEndLevel()) {
            String resString = InternalResource.loadString("build(String password)",
                    InternalResource.CacheBuilderSCI3DEndLevelShouldNotLessThanBeginLevel,
                    "processing_resources");
            throw new IllegalArgumentException(resString);
        }

        boolean result = false;
        if (m_isLocalTile) {
            // Same password rule as build: a blank or null password selects the overload without a
            // password.
            if (m_password != null && m_password.trim().length() != 0)
                result =
                        CacheBuilderSCI3DNative.jni_BuildWithoutConfigFile(this.getHandle(), m_selfEventHandle,
                                m_password);
            else
                result =
                        CacheBuilderSCI3DNative.jni_BuildWithoutConfigFile(this.getHandle(), m_selfEventHandle);

        } else {
            result =
                    CacheBuilderSCI3DNative.jni_BuildWithoutConfigFile2(this.m_pUGGlobalImageBuilder,
                            m_selfEventHandle, m_password);

        }
        return result;
    }

    /**
     * 
     * <p>
     * 计算地理图像数据对应的切图级别 <br />
     * 如果当前处理的地理图像数据集改变，则重新计算
     * </p>
     * 
     * @return boolean 计算结果是否成功
     * 
     */
    public boolean computeLevel() {
        // Only the global pointer is checked, and the computation always runs on the global
        // builder whatever the tiling mode, after the dataset is pushed.
        if (m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        if (m_isDataset) {
            processDataset();
        }

        return CacheBuilderSCI3DNative.jni_ComputeLevel(m_pUGGlobalImageBuilder);
    }

    /**
     * 
     * <p>
     * 计算配置下切图文件对应的词缀名称
     * </p>
     * 
     * @return String[] 配置下切图文件对应的词缀名称
     * 
     */
    @Deprecated
    public String[] computeImageFileName() {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("ComputeImageFileName()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The dataset is not pushed here; a held dataset must only still be live, otherwise
        // IllegalStateException is thrown.
        if (m_isDataset) {
            if (m_dataset == null || InternalHandle.getHandle(m_dataset) == 0) {
                String resString = InternalResource.loadString("dataset",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(resString);
            }
        }
        // Native returns one string, which is split at ';' into the returned array.
        String strImageFileNameSuffix = CacheBuilderSCI3DNative.jni_ComputeImageFileName(this.getHandle());
        return InternalToolkitProcessing.splitString(strImageFileNameSuffix, ";");
    }

    /**
     * 
     * <p>
     * 根据指定的切片级别计算配置下切图文件对应的词缀名称
     * </p>
     * 
     * @param specialLevel
     *            指定的切片级别
     * 
     * @return String[] 配置下切图文件对应的词缀名称
     * 
     */
    @Deprecated
    public String[] computeImageFileName(int specialLevel) {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("ComputeImageFileName()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Same liveness rule as the overload without a level; the level is handed to native
        // unchecked.
        if (m_isDataset) {
            if (m_dataset == null || InternalHandle.getHandle(m_dataset) == 0) {
                String resString = InternalResource.loadString("dataset",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(resString);
            }
        }
        String result = CacheBuilderSCI3DNative.jni_ComputeImageFileName(this.getHandle(), specialLevel);
        return InternalToolkitProcessing.splitString(result, ";");
    }

    /**
     * <p>
     * 根据当前的配置设置信息生成配置文件，保存到制定的磁盘位置UGC格式配置文件形式到指定磁盘上保存。
     * </p>
     * 
     * @param fileName
     *            生成配置文件的磁盘路径（包括文件名和后缀名）。
     * 
     * @return boolean 配置文件生成是否成功
     * 
     */
    public boolean toConfigFile(String fileName)
    {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The dataset is pushed first, so the written configuration describes the current source.
        // The file is written by the builder of the current mode.
        if (m_isDataset) {
            processDataset();
        }
        if (m_isLocalTile) {
            return CacheBuilderSCI3DNative.jni_ToFile(this.getHandle(), fileName);
        } else {
            return CacheBuilderSCI3DNative.jni_ToFile2(this.m_pUGGlobalImageBuilder, fileName);
        }

    }

    /**
     * <p>
     * 加载磁盘上的配置文件到当前的处理对象中。
     * </p>
     * 
     * @param fileName
     *            要载入到当前对象的配置文件（UGC格式）
     * 
     * @return boolean 配置加载是否成功
     * 
     */
    public boolean fromConfigFile(String fileName)
    {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Only the builder of the current mode loads the file. Java-side state (m_dataset,
        // m_password, m_imageFileName, m_isLocalTile) is not updated from it.
        if (m_isLocalTile) {
            return CacheBuilderSCI3DNative.jni_FromFile(this.getHandle(), fileName);
        } else {
            return CacheBuilderSCI3DNative.jni_FromFile2(this.m_pUGGlobalImageBuilder, fileName);
        }
    }

    /**
     * 
     * <p>
     * 根据指定的显示范围和比例尺获取生成的图片在 Cache 文件中的范围，仅局部切图方式下有效，否则返回 null
     * </p>
     * 
     * @param tileBounds
     *            显示的地理范围
     * @param scale
     *            切图的比例尺
     * 
     * @return Tile[] 生成的图片信息
     * 
     */
    public Tile[] getTiles(Rectangle2D tileBounds, double scale)
    {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("getTiles()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(resString);
        }
        Tile[] tiles = null;
        // Tiles are available only in local mode; global mode returns null. The bounds are passed
        // as left, top, right, bottom, so a null tileBounds throws NullPointerException.
        if (m_isLocalTile) {
            long handle = 0;
            handle =
                    CacheBuilderSCI3DNative.jni_GetTiles(this.getHandle(), tileBounds.getLeft(), tileBounds.getTop(),
                            tileBounds.getRight(), tileBounds.getBottom(), scale);
            // The native tile list is wrapped and copied into a plain array sized from its count.
            Tiles temp = new Tiles(handle);
            tiles = new Tile[temp.getCount()];
            {
                for (int i = 0; i < temp.getCount(); i++) {
                    tiles[i] = temp.get(i);
                }
            }
        }
        return tiles;
    }

    /**
     * <p>
     * 获取整块数据集的切片方式（局部切图还是全局切图）。默认是局部切图方式。
     * </p>
     * 
     * @return ImageTilingMode
     * 
     */
    public ImageTilingMode getTilingMode() {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }

        // The mode is derived only from m_isLocalTile, not read from native.
        ImageTilingMode mode = ImageTilingMode.LOCAL;
        if (m_isLocalTile) {
            mode = ImageTilingMode.LOCAL;
        } else {
            mode = ImageTilingMode.GLOBAL;
        }
        return mode;
    }

    /**
     * <p>
     * 设置整块数据集的切片方式（局部切图还是全局切图）<br />
     * 默认是局部切图方式。切片方式改变时会重新计算输出比例尺。
     * </p>
     * 
     * @param value
     *            要设置的切片方式
     * 
     * 
     */
    public void setTilingMode(ImageTilingMode value) {
        if (this.getHandle() == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Null or any value other than GLOBAL or LOCAL leaves the mode unchanged. Output scales
        // are recomputed only on an actual change, for example LOCAL to GLOBAL, which then uses
        // the global builder.
        boolean bOldTileMode = m_isLocalTile;
        if (value == ImageTilingMode.GLOBAL) {
            m_isLocalTile = false;
        } else if (value == ImageTilingMode.LOCAL) {
            m_isLocalTile = true;
        }
        if (bOldTileMode != m_isLocalTile)
            computeOutputScales();
    }

    /**
     * 
     * <p>
     * 获取体数据集
     * </p>
     * 
     * @return DatasetVolume 当前已经设置的体数据集
     * 
     */
    public DatasetVolume getDatasetVolume() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        DatasetVolume dt = null;
        // Returns null unless the held source is a DatasetVolume.
        if (m_dataset == null)
            return dt;
        else {
            if (m_dataset instanceof DatasetVolume) {
                dt = (DatasetVolume) m_dataset;
            }
        }
        return dt;
    }

    /**
     * 
     * <p>
     * 设置一个体数据集，用于进行地理图像数据切片的数据源
     * </p>
     * 
     * @param value
     *            指定体数据集
     * 
     * 
     */
    public void setDatasetVolume(DatasetVolume value) {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // The argument is stored without checks. A null value still sets m_isDataset, so the next
        // processDataset throws IllegalStateException.
        m_dataset = value;
        m_isDataset = true;
    }

    /**
     * 
     * <p>
     * 获取当前切片操作可用的镶嵌数据集
     * </p>
     * 
     * @return DatasetMosaic 镶嵌数据集对象
     * 
     */
    public DatasetMosaic getDatasetMosaic() {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        DatasetMosaic dt = null;
        if (m_dataset == null)
            return dt;
        else {
            // Returns null unless the held source is a DatasetMosaic.
            if (m_dataset instanceof DatasetMosaic) {
                dt = (DatasetMosaic) m_dataset;
                return dt;
            }
        }
        return dt;
    }

    /**
     * <p>
     * 设置一个镶嵌数据集，用作进行地理图像数据切片的的数据源
     * </p>
     * 
     * @param value
     *            指定的镶嵌数据集
     * 
     * 
     */
    public void setDatasetMosaic(DatasetMosaic value) {

        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("ImageCacheBuilder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Stored without argument checks; the mosaic reaches native at the next processDataset,
        // and only the global builder receives it.
        m_dataset = value;
        m_isDataset = true;
        // The global builder pointer is replaced by what jni_UpdateGlobalImage returns, and every
        // later global call uses the new pointer.
        this.m_pUGGlobalImageBuilder =
                CacheBuilderSCI3DNative.jni_UpdateGlobalImage(this.m_pUGGlobalImageBuilder);
    }

    /**
     * <p>
     * 将 sci 配置文件转换为 sci3d 配置文件
     * </p>
     *
     * @param sciSourcePath
     *            sci切片根目录。
     *
     * @param outPutFileName
     *            指定sci3d的总体配置文件的保存路径。
     *
     * @param password
     *            sci切片的访问密码。
     *
     * @return boolean 转换是否成功。
     *
     */
    public boolean SciConfigFileToSci3DConfigFile(String sciSourcePath, String outPutFileName, String password)
    {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("SciConfigFileToSci3DConfigFile",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Always uses the global builder, whatever the tiling mode.
        return CacheBuilderSCI3DNative.jni_SciToSci3d(this.m_pUGGlobalImageBuilder, sciSourcePath, outPutFileName,
                password);
    }

    /**
     * <p>
     * 从 Sci 类型的 Cache 中提取文件 。
     * </p>
     * 
     * @param sourceFileNames
     *            包含源文件或文件夹的名称的字符串数组，文件名称要加上扩展名。
     * 
     * @return byte[] 提取的文件流。
     * 
     */
    public byte[] extractFilesFromSciCache(String[] sourceFileNames)
    {
        if (this.getHandle() == 0 && this.m_pUGGlobalImageBuilder == 0) {
            String resString = InternalResource.loadString("extractFilesFromSciCache",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(resString);
        }
        // Always uses the global builder, whatever the tiling mode, and returns the bytes native
        // produces.
        return CacheBuilderSCI3DNative.jni_ExtractCacheFiles(this.m_pUGGlobalImageBuilder, sourceFileNames);
    }

    /**
     * <p>
     * 激发事件
     * </p>
     * 
     * @param event
     *            {@link SteppedEvent}
     * 
     */
    protected void fireStepped(SteppedEvent event) {
        if (m_steppedListeners != null) {
            // Iterates over a clone, so listeners added or removed inside stepped() do not affect
            // this dispatch. Every listener gets the same event object, so a cancel set by one is
            // visible to those after it. An exception from a listener skips the remaining ones.
            Vector listeners = (Vector) m_steppedListeners.clone();
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((SteppedListener) listeners.elementAt(i)).stepped(event);
            }
        }
    }

    /**
     * Turns one progress report into a SteppedEvent. The current cancel flag is read from
     * cancelHandle, listeners are fired, and event.getCancel() is written back so a listener's
     * cancel reaches the flag. A null source returns without touching cancelHandle.
     */
    static void steppedCallBack(ImageCacheBuilder source, int percent, long remainTime, String title, String message,
            long cancelHandle) {
        if (source == null)
            return;
        m_senderMethodName = "build";
        boolean iscancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
        SteppedEvent event =
                new SteppedEvent(source, percent, remainTime, title, message, m_senderMethodName, iscancel);
        source.fireStepped(event);
        InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, event.getCancel());
    }

    /**
     * <p>
     * 添加进度条并定义执行过程中将要执行的函数。
     * </p>
     * 
     * @param l
     *            {@link SteppedListener}
     * 
     * 
     */
    public synchronized void addSteppedListener(SteppedListener l) {
        // The Vector is created on first use. A listener already present, by equals, is not added
        // twice. This method and removeSteppedListener are synchronized, and fireStepped works on
        // a clone.
        if (m_steppedListeners == null) {
            m_steppedListeners = new Vector();
        }
        if (!m_steppedListeners.contains(l)) {
            m_steppedListeners.add(l);
        }
    }

    /**
     * <p>
     * 删除运行过程中的进度条定义函数。
     * </p>
     * 
     * @param l
     *            {@link SteppedListener}
     * 
     */
    public synchronized void removeSteppedListener(SteppedListener l) {
        // Removing a listener that was never added, or removing from a null Vector, does nothing.
        if (m_steppedListeners != null && m_steppedListeners.contains(l)) {
            m_steppedListeners.remove(l);
        }
    }

    private void clearSelfEventHandle() {
        // Zeroing the field after deletion makes repeated calls do nothing.
        if (this.m_selfEventHandle != 0) {
            CacheBuilderSCI3DNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
            this.m_selfEventHandle = 0;
        }
    }

    /**
     * Drops the dataset reference without disposing the dataset, detaches the region wrapper from
     * its native handle, and zeroes both builder handles. After this, every guard sees zero
     * handles and throws IllegalStateException.
     */
    @Override
    protected void clearHandle() {
        if (this.m_dataset != null) {
            this.m_dataset = null;
        }
        if (m_region != null) {
            InternalGeoRegion.clearHandle(m_region);
            m_region = null;
        }
        setHandle(0);
        this.m_pUGGlobalImageBuilder = 0;
    }

    /**
     * <p>
     * 释放资源
     * </p>
     * 
     */
    public void dispose() {
        // A non-disposable instance throws UnsupportedOperationException. Cleanup runs only while
        // the inherited handle is non-zero, so a second dispose does nothing.
        if (!this.getIsDisposable()) {
            String resString = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
                    "processing_resources");
            throw new UnsupportedOperationException(resString);
        }

        if (this.getHandle() != 0) {
            // One native call receives both builder handles. After it, Java state is cleared and
            // the event handle is released last.
            CacheBuilderSCI3DNative.jni_Delete(getHandle(), this.m_pUGGlobalImageBuilder);
            clearHandle();
            clearSelfEventHandle();
        }
    }
}
