/*
 * Wraps a native tile-cache builder that is reached through a handle. Almost every instance method
 * first rejects a disposed object (handle 0), then passes one setting to the native side through
 * OSGBCacheBuilderNative or reads one back from it. The setters are called first, and then build,
 * buildWithoutConfigFile or buildTile runs the work. The first two of these pass a native event
 * object made from this instance, so native progress comes back through steppedCallBack, which
 * wraps it in a SteppedEvent, hands it to the listeners in a static list and writes their cancel
 * choice back. The source dataset or recordset is also kept in Java fields, and
 * setDynamicPrjCoordSysType checks its request against that source's coordinate system. Static
 * helpers need no instance: they write configuration files, merge model files, copy files into a
 * tile storage connection and build textures from a voxel grid.
 */
package com.torrerio.data.processing;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.CompressedTextureType;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point3D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.TextureData;
import com.torrerio.realspace.CacheFileType;
import com.torrerio.tilestorage.TileStorageConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Owns one native builder object, created in a constructor and released by dispose. After dispose
 * the handle is 0, and accessors guarded by the handle check throw instead of calling native code.
 */
public class OSGBCacheBuilder extends InternalHandleDisposable {
    /**
     * Native event object built from this instance during construction. build and
     * buildWithoutConfigFile pass it to the native side so that progress can reach
     * steppedCallBack.
     */
    private long m_selfEventHandle;
    /**
     * Java-side copy of the recordset given to setRecordset; native code is never asked for it.
     * setDataset clears it, so at most one of this field and m_dataset is non-null.
     */
    private Recordset m_recordset;
    /**
     * Java-side copy of the source dataset, returned by getDataset and read by
     * setDynamicPrjCoordSysType. setRecordset sets it to null.
     */
    private DatasetVector m_dataset;

    public OSGBCacheBuilder() {
        // The native object must exist before the event handle is made, because that handle is
        // created for this same Java object. The true argument marks the handle as one that
        // dispose may release.
        setHandle(OSGBCacheBuilderNative.jni_New(), true);
        m_selfEventHandle = OSGBCacheBuilderNative.jni_NewSelfEventHandle(this);
        // Neither source is set, so setDynamicPrjCoordSysType skips its coordinate-system check
        // until setDataset or setRecordset is called.
        m_dataset = null;
        m_recordset = null;
    }

    public OSGBCacheBuilder(DatasetVector dataset, String outputFolder, String subCacheName) {
        // A null dataset throws NullPointerException before any native object is made, so no
        // native object is left behind. outputFolder and subCacheName are passed on without
        // checks.
        if (dataset == null) {
            String s = InternalResource.loadString("dataset", "Global_ArgumentNull", "processing_resources");
            throw new NullPointerException(s);
        }
        m_dataset = dataset;
        // The native constructor gets the dataset's native handle, output folder and sub-cache
        // name in a single call.
        setHandle(OSGBCacheBuilderNative.jni_New1(InternalHandle.getHandle(dataset), outputFolder, subCacheName), true);
        m_selfEventHandle = OSGBCacheBuilderNative.jni_NewSelfEventHandle(this);
        // 初始化为null
        m_recordset = null;
        // 初始化为input
        m_dataset = dataset;
    }

    public void dispose() {
        // An object whose handle was set as not disposable cannot be released here, and this
        // throws UnsupportedOperationException rather than IllegalStateException.
        if (!getIsDisposable()) {
            String s = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "processing_resources");
            throw new UnsupportedOperationException(s);
        }
        // The native delete runs only while a handle is held, and clearHandle then sets it to 0. A
        // second dispose therefore does nothing, and later guarded calls throw
        // IllegalStateException.
        if (getHandle() != 0) {
            OSGBCacheBuilderNative.jni_Delete(getHandle());
            clearHandle();
        }
    }

    /**
     * @return 要进行切片的矢量数据集
     **/
    public DatasetVector getDataset() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getDataset()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Comes from the Java field, not from native code, so it is null after setRecordset or
        // after the no-argument constructor.
        return m_dataset;
    }

    public void setDataset(DatasetVector value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // The value's native handle is passed to the native setter, and the Java field is updated
        // only after that call returns.
        long valueHandle = InternalHandle.getHandle(value);
        OSGBCacheBuilderNative.jni_SetDataset(getHandle(), valueHandle);
        // The recordset is cleared so that setDynamicPrjCoordSysType takes the coordinate system
        // from this dataset rather than from an earlier recordset.
        m_dataset = value;
        // 初始化为null
        m_recordset = null;
        InternalHandleDisposable.makeSureNativeObjectLive(value);
    }

    /**
     * @return 切片缓存的数据范围
     */

    public Rectangle2D getBounds() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        Rectangle2D result = new Rectangle2D();
        // The native side fills four doubles, and they reach the Rectangle2D constructor in the
        // order setBounds sends them: left, bottom, right, top. For example, a rectangle from 0 to
        // 10 across and 0 to 5 up is sent as [0, 0, 10, 5] and comes back the same way.
        double[] boundValues = new double[4];
        OSGBCacheBuilderNative.jni_GetBounds(getHandle(), boundValues);
        result = new Rectangle2D(boundValues[0], boundValues[1], boundValues[2], boundValues[3]);
        return result;
    }

    public void setBounds(Rectangle2D value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setBounds(Rectangle2D value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // The order of the array (left, bottom, right, top) must match what jni_GetBounds returns.
        // A null value throws NullPointerException at the first getter, after the handle check.
        double[] boundValues = new double[4];
        boundValues[0] = value.getLeft();
        boundValues[1] = value.getBottom();
        boundValues[2] = value.getRight();
        boundValues[3] = value.getTop();
        OSGBCacheBuilderNative.jni_SetBounds(getHandle(), boundValues);
    }

    /**
     * 获取模型缓存的名称
     *
     * @return 返回模型缓存的名称。
     */
    public String getCacheName() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getCacheName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Read from native code each time; the Java side keeps no copy.
        return OSGBCacheBuilderNative.jni_GetCacheName(getHandle());
    }

    /**
     * 设置模型缓存的名称
     *
     * @param name 设置模型缓存名称。
     */
    public void setCacheName(String name) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // The name is forwarded unchanged, with no Java-side check for null or empty strings.
        OSGBCacheBuilderNative.jni_SetCacheName(getHandle(), name);
    }

    public PrjCoordSysType getDynamicPrjCoordSysType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getDynamicPrjCoordSysType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        PrjCoordSysType dynamicPrjCoordSysType;
        // The coordinate-system type is not stored. It is rebuilt from the native tile split type:
        // 0 reads back as longitude/latitude and any other value as non-earth. Setting a projected
        // type stores 1, which then reads back as PCS_NON_EARTH.
        if (OSGBCacheBuilderNative.jni_GetTileSplitType(getHandle()) == 0) {
            dynamicPrjCoordSysType = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
        } else {
            dynamicPrjCoordSysType = PrjCoordSysType.PCS_NON_EARTH;
        }
        return dynamicPrjCoordSysType;
    }

    public void setDynamicPrjCoordSysType(PrjCoordSysType prjType) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setDynamicPrjCoordSysType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // The check runs only when a source is known. With neither a dataset nor a recordset set,
        // any type is accepted and only goes through the 0/1 mapping below.
        if (m_dataset != null || m_recordset != null) {
            PrjCoordSysType prjCoordSysType;
            if (m_dataset != null) {
                // When both fields could hold a value the dataset wins, but the setters keep at
                // most one of them non-null. A recordset source is checked through its parent
                // dataset.
                prjCoordSysType = m_dataset.getPrjCoordSys().getType();
            } else {
                prjCoordSysType = m_recordset.getDataset().getPrjCoordSys().getType();
            }

            // Exactly two combinations are refused: a longitude/latitude source asked to split as
            // non-earth, and the reverse case below. Other source types, such as projected ones,
            // accept either request.
            if (prjCoordSysType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE && prjType == PrjCoordSysType.PCS_NON_EARTH) {
                String s = InternalResource.loadString("setDynamicPrjCoordSysType()", "Global_ArgumentTypeInvalid", "processing_resources");
                throw new IllegalStateException(s);
            }


            if (prjCoordSysType == PrjCoordSysType.PCS_NON_EARTH && prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
                String s = InternalResource.loadString("setDynamicPrjCoordSysType()", "Global_ArgumentTypeInvalid", "processing_resources");
                throw new IllegalStateException(s);
            }
        }


        int TileSplitType;
        // Only PCS_EARTH_LONGITUDE_LATITUDE maps to 0; every other type, including projected ones,
        // maps to 1. For example, with a non-earth source, a request for PCS_NON_EARTH passes the
        // check and stores 1.
        if (prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
            TileSplitType = 0;
        } else {
            TileSplitType = 1;
        }
        OSGBCacheBuilderNative.jni_SetTileSplitType(getHandle(), TileSplitType);
    }

    public void setFileType(CacheFileType fileType) {
        // The null check comes before the handle check, so passing null to a disposed object
        // reports the null argument, not the disposal.
        if (fileType == null) {
            String s = InternalResource.loadString("OSGBCacheFileType", "CacheBuilder_CompressTypeShouldNotBeNull", "processing_resources");
            throw new IllegalStateException(s);
        }
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setFileType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }

        // 转换为底层的文件类型值
        int fileTypeValue = -1;

        // Each supported enum constant maps to the native code that getFileType reverses: OSGB
        // 505, S3M 511, S3MB 515. Any other constant throws, so the -1 starting value is never
        // sent.
        if (fileType == CacheFileType.OSGB) {
            fileTypeValue = 505;
        } else if (fileType == CacheFileType.S3M) {
            fileTypeValue = 511;
        } else if (fileType == CacheFileType.S3MB) {
            fileTypeValue = 515;
        } else {
            String s = InternalResource.loadString("fileType", "CacheFileTypeInvalid", "processing_resources");
            throw new IllegalStateException(s);
        }
        OSGBCacheBuilderNative.jni_SetFileType(getHandle(), fileTypeValue);
    }

    public CacheFileType getFileType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getFileType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int fileType = -1;
        // The native code is turned back into an index (505 to 0, 511 to 1, 515 to 2), which
        // parseUGCValue then converts to the enum. A native code outside these three throws
        // IllegalStateException instead of returning a value.
        switch (OSGBCacheBuilderNative.jni_GetFileType(getHandle())) {
            case 505: // OSGB
                fileType = 0; // OSGB
                break;
            case 511: // S3M
                fileType = 1; // S3M
                break;
            case 515: // S3MB
                fileType = 2; // S3MB
                break;

            default:
                String s = InternalResource.loadString("fileType", "CacheFileTypeInvalid", "processing_resources");
                throw new IllegalStateException(s);
        }
        return (CacheFileType) (Object) InternalEnum.parseUGCValue(CacheFileType.class, fileType);
    }

    /**
     * 是否计算法线
     *
     * @param value 是否计算法线
     */
    public void setIsCalNormal(boolean value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setIsCalNormal()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded without any Java-side state; getIsCalNormal reads the stored value back from
        // native code.
        OSGBCacheBuilderNative.jni_SetIsCalNormal(getHandle(), value);
    }

    /**
     * 获取是否计算法线
     *
     * @return 是否计算法线
     */
    public boolean getIsCalNormal() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getIsCalNormal()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        return OSGBCacheBuilderNative.jni_GetIsCalNormal(getHandle());
    }

    /**
     * 获取导出文件存放的文件夹
     *
     * @return 导出文件存放的文件夹
     */
    public String getOutputFolder() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getOutputFolder()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Returns what native code holds, which is either the folder given to the three-argument
        // constructor or the last value passed to setOutputFolder.
        return OSGBCacheBuilderNative.jni_GetOutputFolder(getHandle());
    }

    /**
     * 设置导出文件存放的文件
     *
     * @param name 设置导出文件存放目录
     */
    public void setOutputFolder(String name) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setOutputFolder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded unchanged. buildTile reads this folder back through getOutputFolder when it
        // runs.
        OSGBCacheBuilderNative.jni_SetOutputFolder(getHandle(), name);
    }

    /**
     * @return 缓存输出的比例尺
     */
    public double getOutputScale() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getOutputScale()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Read from native code; setOutputScale only ever stores values inside its range check.
        return OSGBCacheBuilderNative.jni_GetOutputScale(getHandle());
    }

    public void setOutputScale(double value) {
        // The margin keeps both ends open: values from 1e-10 to 1 - 1e-10 are accepted. For
        // example, 0.5 passes, while 0, 1.0 and any negative scale throw IllegalStateException
        // after the handle check.
        final double delta = 1E-10;
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setOutputScale()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        if (value < delta || value > 1 - delta) {
            String s = InternalResource.loadString("setOutputScale()", "ArgumentOutOfRange", "processing_resources");
            throw new IllegalStateException(s);
        }
        OSGBCacheBuilderNative.jni_SetOutputScale(getHandle(), value);
    }

    /**
     * @return 输入文件类型Type
     */
    public ProcessFileType getProcessType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getProcessType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // The native integer is mapped to ProcessFileType by parseUGCValue, the same mapping that
        // value() uses when setProcessType writes it.
        int type = OSGBCacheBuilderNative.jni_GetProcessType(getHandle());
        return (ProcessFileType) InternalEnum.parseUGCValue(ProcessFileType.class, type);
    }

    /**
     * 设置输入文件类型Type
     *
     * @param value 设置输入文件类型Type
     */
    public void setProcessType(ProcessFileType value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setProcessType(ProcessFileType value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null type throws NullPointerException when value() is called, because the argument is
        // not checked.
        OSGBCacheBuilderNative.jni_SetProcessType(getHandle(), value.value());
    }

    /**
     * 设置三维对象属性记录集
     *
     * @param value 三维对象属性记录集
     */

    public void setRecordset(Recordset value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setRecordset(Recordset value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Null is allowed and is sent to native code as handle 0. A recordset that is not null but
        // already disposed (handle 0) is refused, so that it is not mistaken for null.
        long valueHandle = 0;
        if (value != null) {
            valueHandle = InternalHandle.getHandle(value);
            if (0L == valueHandle) {
                String s = InternalResource.loadString("value", "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(s);
            }
        }
        OSGBCacheBuilderNative.jni_SetRecordset(getHandle(), valueHandle);
        m_recordset = value;
        // The dataset field is cleared even when value is null. After setRecordset(null) both
        // sources are null and setDynamicPrjCoordSysType stops checking.
        m_dataset = null;
    }

    public Recordset getRecordset() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getRecordset()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Returns the Java field, so a recordset given to the native side in another way is not
        // reflected here.
        return m_recordset;
    }

    /**
     * 瓦片单体宽度
     *
     * @param value 瓦片单体宽度
     */
    public void setTileWidth(double value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setTileWidth", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded with no Java-side range check; any double, including 0 or a negative value,
        // reaches the native setter.
        OSGBCacheBuilderNative.jni_SetTileWidth(getHandle(), value);
    }

    public double getTileWidth() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getTileWidth", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        return OSGBCacheBuilderNative.jni_GetTileWidth(getHandle());
    }

    /**
     * 最小LOD的单体像素值
     *
     * @param value 最小LOD的单体像素值
     */
    public void setLODSize(int value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setLODSize", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded unchanged; no bounds are enforced in Java.
        OSGBCacheBuilderNative.jni_SetLODSize(getHandle(), value);
    }

    public int getLODSize() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getLODSize", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        return OSGBCacheBuilderNative.jni_GetLODSize(getHandle());
    }

    public void setMipmapCount(int value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setMipmapCount", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded unchanged; getMipmapCount reads back whatever native code stored.
        OSGBCacheBuilderNative.jni_SetMipmapCount(getHandle(), value);
    }

    public int getMipmapCount() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getMipmapCount", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        return OSGBCacheBuilderNative.jni_GetMipmapCount(getHandle());
    }

    public void setObjectFiltrateThreshold(double dbValue) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded unchanged; the threshold is not range-checked here.
        OSGBCacheBuilderNative.jni_SetObjectFiltrateThreshold(getHandle(), dbValue);
    }

    public double getObjectFiltrateThreshold() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getObjectFiltrateThreshold", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        return OSGBCacheBuilderNative.jni_GetObjectFiltrateThreshold(getHandle());
    }

    public void setSimplifyPercent(Map<Integer, Double> mapPercent) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setSimplifyPercent", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // The map is flattened into two parallel arrays in the order its key set iterates, so
        // keys[i] pairs with values[i]. For example, {0: 0.5, 2: 0.3} becomes keys [0, 2] and
        // values [0.5, 0.3]. A null map, or a null value at its unboxing, throws
        // NullPointerException.
        int[] keys = new int[mapPercent.size()];
        double[] values = new double[mapPercent.size()];
        int index = 0;
        for (Integer key : mapPercent.keySet()) {
            Double value = mapPercent.get(key);
            keys[index] = key;
            values[index] = value;
            index++;
        }
        OSGBCacheBuilderNative.jni_SetSimplifyPercent(getHandle(), keys, values);
    }

    public HashMap<Integer, Double> getSimplifyPercent() {
        HashMap<Integer, Double> mapPercent = new HashMap<Integer, Double>();
        // Native code returns only a list of doubles, so the keys of the result are the array
        // positions 0 to length - 1. A null array gives an empty map, not null.
        double[] percents = OSGBCacheBuilderNative.jni_GetSimplifyPercent(getHandle());
        if (percents != null) {
            for (int index = 0; index < percents.length; index++) {
                mapPercent.put(index, percents[index]);
            }
        }
        return mapPercent;
    }

    public void setTilePyramidSplitType(PyramidSplitType value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null type throws NullPointerException at value(). The integer read back by
        // getTilePyramidSplitType goes through parseUGCValue.
        OSGBCacheBuilderNative.jni_SetTilePyramidSplitType(getHandle(), value.value());
    }

    public PyramidSplitType getTilePyramidSplitType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int splitType = -1;
        splitType = OSGBCacheBuilderNative.jni_GetTilePyramidSplitType(getHandle());
        // The native integer is converted by parseUGCValue; the -1 starting value is always
        // overwritten before this point.
        return (PyramidSplitType) InternalEnum.parseUGCValue(PyramidSplitType.class, splitType);
    }

    public boolean getIsInstance() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getIsInstance()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }

        boolean bInstance = false;
        // The flag comes straight from native code; setIsInstance is the only Java path that sets
        // it.
        bInstance = OSGBCacheBuilderNative.jni_GetIsInstance(getHandle());
        return bInstance;
    }

    public void setIsInstance(boolean bInstance) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setIsInstance", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        OSGBCacheBuilderNative.jni_SetIsInstance(getHandle(), bInstance);
    }

    public void setConnectionInfo(TileStorageConnection connInfo) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Only the connection's native handle is passed; the connection's fields are not copied on
        // the Java side.
        long connInfoHandle = InternalHandle.getHandle(connInfo);
        OSGBCacheBuilderNative.jni_SetConnectionInfo(getHandle(), connInfoHandle);
    }

    public void setStorageType(StorageType storageType) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setStorageType(StorageType storageType)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null storage type throws NullPointerException at value().
        OSGBCacheBuilderNative.jni_SetStorageType(getHandle(), storageType.value());
    }

    public StorageType getStorageType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getStorageType", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int storageType = -1;
        storageType = OSGBCacheBuilderNative.jni_GetStorageType(getHandle());
        // The native integer is converted to StorageType with parseUGCValue.
        return (StorageType) InternalEnum.parseUGCValue(StorageType.class, storageType);
    }

    // 通过共享纹理来进行数据的优化
    public void setTextureSharing(boolean bShare) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setTextureSharing", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded unchanged; getTextureSharing reads the native value back.
        OSGBCacheBuilderNative.jni_SetTextureSharing(getHandle(), bShare);
    }

    public boolean getTextureSharing() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getTextureSharing", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        return OSGBCacheBuilderNative.jni_GetTextureSharing(getHandle());
    }

    public ArrayList<Rectangle2D> getTileBounds() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getTileBounds", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Returns null, not an empty list, when native code returns no array. Each element is a
        // double[4] of left, bottom, right, top, turned into one Rectangle2D in the same order.
        ArrayList<Rectangle2D> listBounds = null;
        Object[] obj = OSGBCacheBuilderNative.jni_GetTileBounds(getHandle());
        if (obj != null) {
            listBounds = new ArrayList<Rectangle2D>();
            for (int i = 0; i < obj.length; i++) {
                double[] bound = (double[]) obj[i];
                Rectangle2D rect = new Rectangle2D(bound[0], bound[1], bound[2], bound[3]);
                listBounds.add(rect);
            }
        }
        return listBounds;
    }

    public void setDatasetArray(DatasetVector[] arrDataset) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Native handles are gathered in array order. The array is not stored in m_dataset, so
        // getDataset and the check in setDynamicPrjCoordSysType ignore it. A null array throws
        // NullPointerException.
        long[] nativeDataset = new long[arrDataset.length];
        for (int index = 0; index < arrDataset.length; index++) {
            long datasetHandle = InternalHandle.getHandle(arrDataset[index]);
            nativeDataset[index] = datasetHandle;
        }
        OSGBCacheBuilderNative.jni_SetDatasetArray(getHandle(), nativeDataset);
    }

    /**
     * 开始执行切片
     *
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */

    public boolean build() {
        if (getHandle() == 0) {
            // This guard throws UnsupportedOperationException, unlike the IllegalStateException
            // thrown by most other accessors, so callers catching one type miss the other.
            String s = InternalResource.loadString("build(String password)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new UnsupportedOperationException(s);
        }
        // Passing m_selfEventHandle lets native code call steppedCallBack during the build. The
        // call returns the native success flag after the run ends.
        return OSGBCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle);
    }

    /**
     * The list is static, so every builder instance shares one listener list. A listener added to
     * any instance receives the progress events of every instance's build. It is created on the
     * first add.
     */
    private static transient Vector m_steppedListeners;
    /**
     * Static sender name placed in each SteppedEvent. steppedCallBack sets it to "build" for every
     * callback, including callbacks from buildWithoutConfigFile.
     */
    private static String m_senderMethodName;

    public synchronized void addSteppedListener(SteppedListener l) {
        if (m_steppedListeners == null) {
            m_steppedListeners = new Vector();
        }
        // Duplicates are skipped through contains, which compares with equals, so adding the same
        // listener twice still gives one event per step.
        if (!m_steppedListeners.contains(l)) {
            m_steppedListeners.add(l);
        }
    }

    public synchronized void removeSteppedListener(SteppedListener l) {
        // Removing a listener that was never added, or removing before any add, does nothing.
        if (m_steppedListeners != null && m_steppedListeners.contains(l)) {
            m_steppedListeners.remove(l);
        }
    }

    public int getProcessThreadsCount() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Read from native code; setProcessThreadsCount forwards its value without a range check.
        return OSGBCacheBuilderNative.jni_GetProcessThreadsCount(getHandle());
    }

    public void setProcessThreadsCount(int value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        OSGBCacheBuilderNative.jni_SetProcessThreadsCount(getHandle(), value);
    }

    public ArrayList<TileInfos> getTileInfosArray() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }

        ArrayList<TileInfos> listTileInfos = new ArrayList<TileInfos>();
        int[] tileSize = new int[1];
        // A two-step native read. The first call returns a native list pointer and writes the tile
        // count into tileSize[0]. The caller then sizes the name and bound arrays from that count
        // and passes the pointer back to have them filled.
        long tileListPointer = OSGBCacheBuilderNative.jni_GetTileInfosArray(getHandle(), tileSize);
        // A count of 0 or a null pointer skips the second call, and the method returns an empty
        // list, not null, unlike getTileBounds.
        if (tileSize[0] != 0 && tileListPointer != 0) {
            Object[] objBound = new Object[tileSize[0]];
            String[] arrTileName = new String[tileSize[0]];
            OSGBCacheBuilderNative.jni_GetTileInfosArray(getHandle(), tileListPointer, arrTileName, objBound);

            // Names and bounds are paired by index, so the lengths must match. For a count of 2,
            // arrTileName[0] goes with objBound[0] and arrTileName[1] with objBound[1].
            if (arrTileName != null && objBound != null && objBound.length == arrTileName.length) {
                for (int i = 0; i < arrTileName.length; i++) {
                    // Each bound is a double[4] in left, bottom, right, top order, the same layout
                    // getTileBounds uses.
                    double[] bound = (double[]) objBound[i];
                    Rectangle2D rect = new Rectangle2D(bound[0], bound[1], bound[2], bound[3]);
                    TileInfos tileInfos = new TileInfos();
                    tileInfos.setName(arrTileName[i]);
                    tileInfos.setBounds(rect);
                    listTileInfos.add(tileInfos);
                }
            }
        }

        return listTileInfos;
    }

    public boolean toConfigAndIndexFile(String path) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Writes the configuration and index output to path and returns the native success flag;
        // no progress handle is passed.
        return OSGBCacheBuilderNative.jni_ToFile(getHandle(), path);
    }

    public boolean buildWithoutConfigFile() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Uses the same event handle as build, so registered listeners get progress events and can
        // cancel this run as well.
        return OSGBCacheBuilderNative.jni_BuildWithoutConfigFile(getHandle(), m_selfEventHandle);
    }

    static void steppedCallBack(OSGBCacheBuilder source, int percent, long remainTime, String info, String message, long cancelHandle) {
        // A null source fires no event and leaves the native cancel flag as it was.
        if (source != null) {
            // Set on every callback, whichever build method started the run.
            m_senderMethodName = "build";
            // The event starts with the cancel state currently held in the native flag, so a
            // cancel requested on an earlier step is still visible.
            boolean canccel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
            SteppedEvent e = new SteppedEvent(source, percent, remainTime, info, message, m_senderMethodName, canccel);
            fireStepped(e);
            // Runs after every listener has returned, so native code sees whatever cancel state
            // the event holds at the end. If a listener throws, this write-back is skipped.
            InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, e.getCancel());
        }
    }

    protected static void fireStepped(SteppedEvent e) {
        // Listeners are called in the order they were added. An exception from one stops the rest
        // and passes up into steppedCallBack.
        if (m_steppedListeners != null) {
            Vector targets = (Vector) m_steppedListeners.clone();
            // The loop walks a copy, so a listener removed during dispatch does not change it.
            int count = targets.size();
            for (int i = 0; i < count; i++) {
                SteppedListener target = (SteppedListener) targets.elementAt(i);
                target.stepped(e);
            }
        }
    }

    /**
     * 根据指定路径的模型生成配置文件
     *
     * @param configFileName 生成的配置文件名
     * @param position       模型位置
     * @param value          模型投影坐标系统
     * @param fileNames      模型所在路径
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public static boolean generateConfigFile(String configFileName, Point3D position, PrjCoordSys value,
                                             String[] fileNames) {
        // A null coordinate system is sent as handle 0. A null position throws
        // NullPointerException at getX. The last argument is null because this overload has no
        // storage connection.
        long prjCoordSysHandle = 0;
        if (value != null) {
            prjCoordSysHandle = InternalHandle.getHandle(value);
        }
        return OSGBCacheBuilderNative.jni_GenerateConfigFile(configFileName, position.getX(), position.getY(),
                position.getZ(), prjCoordSysHandle, fileNames, null);
    }

    /**
     * 根据 mongodb 地址以及 bson 信息生成配置文件
     *
     * @param configFileName 生成的配置文件名
     * @param position       模型位置
     * @param value          模型投影坐标系统
     * @param fileNames      内部瓦片名集合
     * @param mongoConn      数据库连接以及存储配置
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public static boolean generateConfigFile(String configFileName, Point3D position, PrjCoordSys value,
                                             String[] fileNames, TileStorageConnection mongoConn) {
        long prjCoordSysHandle = 0;
        if (value != null) {
            prjCoordSysHandle = InternalHandle.getHandle(value);
        }
        // Native code reads the connection by position, so the order must stay server, database,
        // name, user, password. A null connection sends null instead of an array.
        String[] mogodbinfo = null;
        if (mongoConn != null) {
            mogodbinfo = new String[]{
                    mongoConn.getServer(),
                    mongoConn.getDatabase(),
                    mongoConn.getName(),
                    mongoConn.getUser(),
                    mongoConn.getPassword()

            };
        }
        return OSGBCacheBuilderNative.jni_GenerateConfigFile(configFileName, position.getX(), position.getY(),
                position.getZ(), prjCoordSysHandle, fileNames, mogodbinfo);
    }

    /**
     * 生成瓦片的基础配置文件
     *
     * @param configFileName   配置文件xml对应名称
     * @param position         模型位置
     * @param value            坐标系
     * @param rootNodeInfoDir  rootNode内容信息
     * @param rootNodePrefix   rootNode的前缀
     * @param mongoConn        mongoDB连接信息
     * @param bDiscrete        是否以离散方式带索引保存
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    static boolean generateConfigFile(String configFileName, Point3D position, PrjCoordSys value,
                                      String rootNodeInfoDir, String rootNodePrefix, TileStorageConnection mongoConn, boolean bDiscrete) {
        // Package-private variant that writes the base configuration through a separate native
        // call. It takes a root-node directory and prefix instead of file names, and a discrete
        // flag.
        long prjCoordSysHandle = 0;
        if (value != null) {
            prjCoordSysHandle = InternalHandle.getHandle(value);
        }
        String[] mogodbinfo = null;
        if (mongoConn != null) {
            // Same positional layout as the public storage overload: server, database, name, user,
            // password.
            mogodbinfo = new String[]{
                    mongoConn.getServer(),
                    mongoConn.getDatabase(),
                    mongoConn.getName(),
                    mongoConn.getUser(),
                    mongoConn.getPassword()

            };
        }
        return OSGBCacheBuilderNative.jni_GenerateConfigFileBaseXml(configFileName, position.getX(), position.getY(),
                position.getZ(), prjCoordSysHandle, rootNodeInfoDir, rootNodePrefix, mogodbinfo, bDiscrete);
    }

    /**
     * 根据指定路径的模型生成配置文件
     *
     * @param configFileName 生成的配置文件名
     * @param position       模型位置
     * @param value          模型投影坐标系统
     * @param fileNames      模型所在路径
     * @param bNeu           选定 S3M 模型的坐标系统类型，true - NEU 坐标系统，false - 默认的投影坐标系统
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public static boolean generateConfigFile(String configFileName, Point3D position, PrjCoordSys value, boolean bNeu,
                                             String[] fileNames) {
        // The bNeu flag is passed before the file names, matching the native overload that takes
        // it. A null coordinate system is again sent as handle 0.
        long prjCoordSysHandle = 0;
        if (value != null) {
            prjCoordSysHandle = InternalHandle.getHandle(value);
        }
        return OSGBCacheBuilderNative.jni_GenerateConfigFile(configFileName, position.getX(), position.getY(),
                position.getZ(), prjCoordSysHandle, bNeu, fileNames);
    }

    /**
     * 根据指定路径的模型生成配置文件(支持参数信息)
     *
     * @param configFileName    生成的配置文件名
     * @param position          模型位置
     * @param value             模型投影坐标系统
     * @param coordSysTransParam 转换参数
     * @param coordSysTransMethod 转换方式
     * @param fileNames         模型所在路径
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public static boolean generateConfigFile(String configFileName, Point3D position, PrjCoordSys value,
            CoordSysTransParameter coordSysTransParam, CoordSysTransMethod coordSysTransMethod, ArrayList<String> fileNames) {
        // The list is copied into an array for the native call. A null list, or a null transform
        // method at value(), throws NullPointerException. A null transform parameter is sent as
        // handle 0.
        String[] osgbFileNames = new String[fileNames.size()];
        for (int i = 0; i < fileNames.size(); ++i) {
            osgbFileNames[i] = fileNames.get(i);
        }
        long prjCoordSysHandle = 0;
        if (value != null) {
            prjCoordSysHandle = InternalHandle.getHandle(value);
        }

        long prjParamerHandle = 0;
        if (coordSysTransParam != null) {
            prjParamerHandle = InternalHandle.getHandle(coordSysTransParam);
        }

        return OSGBCacheBuilderNative.jni_GenerateConfigFile3(configFileName, position.getX(), position.getY(),
                position.getZ(), prjCoordSysHandle, prjParamerHandle, coordSysTransMethod.value(), osgbFileNames);
    }

    /**
     * 根据指定路径的模型生成配置文件(支持参数信息)
     *
     * @param configFileName    生成的配置文件名
     * @param position          模型位置
     * @param value             模型投影坐标系统
     * @param coordSysTransParam 转换参数
     * @param coordSysTransMethod 转换方式
     * @param bNeu           选定 S3M 模型的坐标系统类型，true - NEU 坐标系统，false - 默认的投影坐标系统
     * @param fileNames         模型所在路径
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public static boolean generateConfigFile(String configFileName, Point3D position, PrjCoordSys value,
            CoordSysTransParameter coordSysTransParam, CoordSysTransMethod coordSysTransMethod, boolean bNeu,
            ArrayList<String> fileNames) {
        // Same copying and null rules as the overload above, with bNeu passed between the method
        // value and the file names.
        String[] osgbFileNames = new String[fileNames.size()];
        for (int i = 0; i < fileNames.size(); ++i) {
            osgbFileNames[i] = fileNames.get(i);
        }
        long prjCoordSysHandle = 0;
        if (value != null) {
            prjCoordSysHandle = InternalHandle.getHandle(value);
        }

        long prjParamerHandle = 0;
        if (coordSysTransParam != null) {
            prjParamerHandle = InternalHandle.getHandle(coordSysTransParam);
        }

        return OSGBCacheBuilderNative.jni_GenerateConfigFile4(configFileName, position.getX(), position.getY(),
                position.getZ(), prjCoordSysHandle, prjParamerHandle, coordSysTransMethod.value(), bNeu, osgbFileNames);
    }

    /**
     * 根据指定路径的模型生成配置文件(支持参数信息)
     *
     * @param configFileName    生成的配置文件名
     * @param position          模型位置
     * @param value             模型投影坐标系统
     * @param valueDes          目标投影坐标系统
     * @param coordSysTransParam 转换参数
     * @param coordSysTransMethod 转换方式
     * @param fileNames         模型所在路径
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public static boolean generateConfigFile(String configFileName, Point3D position, PrjCoordSys value, PrjCoordSys valueDes,
        CoordSysTransParameter coordSysTransParam, CoordSysTransMethod coordSysTransMethod, ArrayList<String> fileNames) {
        // The list is copied into an array. Null source and target coordinate systems, and a null
        // transform parameter, are each sent as handle 0, while a null transform method throws at
        // value().
        String[] osgbFileNames = new String[fileNames.size()];
        for (int i = 0; i < fileNames.size(); ++i) {
            osgbFileNames[i] = fileNames.get(i);
        }
        long prjCoordSysHandle = 0;
        if (value != null) {
            prjCoordSysHandle = InternalHandle.getHandle(value);
        }

        long prjCoordSysDesHandle = 0;
        if (valueDes != null) {
            prjCoordSysDesHandle = InternalHandle.getHandle(valueDes);
        }

        long prjParamerHandle = 0;
        if (coordSysTransParam != null) {
            prjParamerHandle = InternalHandle.getHandle(coordSysTransParam);
        }

        return OSGBCacheBuilderNative.jni_GenerateConfigFile5(configFileName, position.getX(), position.getY(),
                position.getZ(), prjCoordSysHandle, prjCoordSysDesHandle, prjParamerHandle, coordSysTransMethod.value(), osgbFileNames);
    }

    /**
     * 合并OSGB文件
     *
     * @param outputFileName OSGB的输出文件
     * @param fileNames      合并的OSGB文件集合
     * @param dPercent       压缩比信息
     * @param dDistance      阈值
     * @param fErrorValue    误差值
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public static boolean combineOSGBFile(String outputFileName, ArrayList<String> fileNames, double dPercent,
                                          double dDistance, float fErrorValue) {
        // A null list is reported as IllegalStateException, not NullPointerException. Its order is
        // kept in the array passed to the merge.
        if (fileNames == null) {
            String s = InternalResource.loadString("fileNames", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(s);
        }
        String[] osgbFileNames = new String[fileNames.size()];
        for (int i = 0; i < fileNames.size(); ++i) {
            osgbFileNames[i] = fileNames.get(i);
        }
        return OSGBCacheBuilderNative.jni_CombineOSGBFile(outputFileName, osgbFileNames, dPercent, dDistance,
                fErrorValue);
    }

    /**
     * 导出Scp文件到 mongodb 数据库中
     *
     * @param scpFileName    文件所在文件夹
     * @param mongoConn      mongodb 数据库连接信息
     * @param scpMongoFile   导出至 MongoDB 的文件名
     * @return 是否导出成功
     */
    public static boolean osgbFile2MongoDB(String scpFileName, TileStorageConnection mongoConn, String scpMongoFile) {
        // The connection fields are passed one at a time, with the storage type as its integer
        // value. A null connection throws NullPointerException at getServer.
        return OSGBCacheBuilderNative.jni_OSGBFile2MongoDB(scpFileName, mongoConn.getServer(), mongoConn.getDatabase(),
                mongoConn.getName(), mongoConn.getUser(), mongoConn.getPassword(), mongoConn.getStorageType().value(),
                scpMongoFile);
    }

    /**
     * 导出b3dm文件到 mongodb 数据库中
     *
     * @param scpFileName    文件所在文件夹
     * @param mongoConn      mongodb 数据库连接信息
     * @return 是否导出成功
     */
    public static boolean b3dmFile2MongoDB(String scpFileName, TileStorageConnection mongoConn) {
        // Same unpacking as osgbFile2MongoDB but without a target file name. A null connection
        // throws at its first getter.
        return OSGBCacheBuilderNative.jni_B3DMFile2MongoDB(scpFileName, mongoConn.getServer(), mongoConn.getDatabase(),
                mongoConn.getName(), mongoConn.getUser(), mongoConn.getPassword(), mongoConn.getStorageType().value());
    }

    /**
     * 使用分块索引进行切片
     * 
     * @param geoModelIDs  分块内ID以及对应模型块索引信息
     * @param bCombineModels 是否合并子模型
     * @return 是否生成成功, 生成成功则返回 true，否则返回 false。
     */
    public boolean buildTile(HashMap<String, int[]> geoModelIDs, boolean bCombineModels) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null map throws IllegalStateException. An empty map is allowed and sends two
        // zero-length arrays.
        if (geoModelIDs == null) {
            String s = InternalResource.loadString("geoModelIDs", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(s);
        }

        // The map is flattened into parallel arrays in entry-set order, so arrGeoModelID[i] pairs
        // with arrIDs[i]. For example, {"a": [1, 2]} gives ["a"] and [[1, 2]].
        int length = geoModelIDs.size();
        String[] arrGeoModelID = new String[length];
        Object[] arrIDs = new Object[length];

        Iterator<Map.Entry<String, int[]>> iterator = geoModelIDs.entrySet().iterator();
        Map.Entry<String, int[]> entry = null;
        // The loop runs size() times on one iterator, so the map must not change while it is
        // running.
        for (int index = 0; index < length; index++) {
            entry = iterator.next();
            arrGeoModelID[index] = entry.getKey();
            arrIDs[index] = entry.getValue();
        }

        // The output folder is read back through getOutputFolder at call time. Unlike build, no
        // event handle is passed.
        return OSGBCacheBuilderNative.jni_BuildTile(getHandle(), arrGeoModelID, arrIDs, bCombineModels, getOutputFolder());
    }

    
    public Point3D getPosition() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }

        double[] position = new double[3];
        // Native code fills x, y, z in that order, and they go to the Point3D constructor in the
        // same order.
        OSGBCacheBuilderNative.jni_GetPosition(getHandle(), position);
        return new Point3D(position[0], position[1], position[2]);
    }

    public void setPosition(Point3D value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null point throws IllegalStateException, not NullPointerException, after the handle
        // check.
        if (value == null) {
            String s = InternalResource.loadString("value", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(s);
        }

        OSGBCacheBuilderNative.jni_SetPosition(getHandle(), value.getX(), value.getY(), value.getZ());
    }

    public static ArrayList<TextureData> getExtrudeRegionTexFromVoxelGrid(Geometry geometry, double backHeight, DatasetVolume volume, ColorDictionary colorDic) {
        // Geometry and volume must both be non-null and not disposed, or IllegalArgumentException
        // is thrown. The color dictionary is optional and sent as handle 0 when null.
        if (null == geometry) {
            String s = InternalResource.loadString("geometry", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(s);
        }
        long geometryHandle = InternalHandle.getHandle(geometry);
        if (0L == geometryHandle) {
            String s = InternalResource.loadString("geometry", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
            throw new IllegalArgumentException(s);
        }

        if (null == volume) {
            String s = InternalResource.loadString("volume", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(s);
        }

        long volumeHandle = InternalHandle.getHandle(volume);
        if (0L == volumeHandle) {
            String s = InternalResource.loadString("volume", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
            throw new IllegalArgumentException(s);
        }

        long colorDicHandle = 0L;
        if (null != colorDic) {
            colorDicHandle = InternalHandle.getHandle(colorDic);
        }


        long[] textureDatas = OSGBCacheBuilderNative.jni_GetExtrudeRegionTexFromVoxelGrid(geometryHandle, backHeight, volumeHandle, colorDicHandle);
        // A null native array makes the method return null, not an empty list.
        if (textureDatas == null) {
            return null;    
        }

        ArrayList<TextureData> arrTextureData = new ArrayList<TextureData>();
        // The result has one slot per native handle, with a handle of 0 kept as a null entry. For
        // example, [h1, 0, h3] gives [texture, null, texture], so callers must check for null
        // entries.
        for(int index=0; index<textureDatas.length; index++) {
            if (textureDatas[index] == 0) {
                arrTextureData.add(null);
            }
            else {
                TextureData textureData = InternalTextureData.createInstance(textureDatas[index]);
                arrTextureData.add(textureData);
            }
        }
        return arrTextureData;
    }

    public boolean isRemoveNormal() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Read from native code; setRemoveNormal is the Java setter for it.
        return OSGBCacheBuilderNative.jni_IsRemoveNormal(getHandle());
    }
    
    public void setRemoveNormal(boolean value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        OSGBCacheBuilderNative.jni_SetRemoveNormal(getHandle(), value);
    }


    public void setTileInfos(TileInfos value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Only the tile name is used; any bounds in the TileInfos are ignored. A null object or
        // null name throws IllegalStateException.
        if (null == value || value.getName() == null) {
            String s = InternalResource.loadString("value", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(s);
        }

        // 瓦片名由 "_" 分隔的四段组成，后三段为层级和行列号
        String[] tileIndex = value.getName().split("_");
        // split drops trailing empty strings, so a name such as "t_1_2_" gives three parts and is
        // refused. A name with one more underscore gives five parts and is refused as well.
        if (tileIndex.length != 4) {
            String s = InternalResource.loadString("value", "Global_ArgumentTypeInvalid", "processing_resources");
            throw new IllegalStateException(s);
        }

        // The first part is ignored. For example, "t_3_10_20" gives level 3, indexX 10 and indexY
        // 20. A part that is not a number throws NumberFormatException.
        int level = Integer.parseInt(tileIndex[1]);
        int indexX = Integer.parseInt(tileIndex[2]);
        int indexY = Integer.parseInt(tileIndex[3]);
        OSGBCacheBuilderNative.jni_SetTileInfos(getHandle(), level, indexX, indexY);
    }

    /**
     * Marked deprecated. It passes no event handle, and on a disposed object it throws
     * UnsupportedOperationException, as build does.
     */
    @Deprecated
    public boolean buildWithTileClip() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("buildWithTileClip", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new UnsupportedOperationException(s);
        }
        return OSGBCacheBuilderNative.jni_BuildWithTileClip(getHandle());
    }


    public boolean isHasOutLine() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Read from native code; setHasOutLine forwards the flag.
        return OSGBCacheBuilderNative.jni_IsHasOutLine(getHandle());
    }
    
    public void setHasOutLine(boolean value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("OSGBCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        OSGBCacheBuilderNative.jni_SetHasOutLine(getHandle(), value);
    }

    public boolean isCombineRepeatTextures() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("IsCombineRepeatTextures", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Read from native code; setCombineRepeatTextures is the setter for it.
        return OSGBCacheBuilderNative.jni_IsCombineRepeatTextures(getHandle());
    }


    public void setCombineRepeatTextures(boolean value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("SetCombineRepeatTextures", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        OSGBCacheBuilderNative.jni_SetCombineRepeatTextures(getHandle(), value);
    }

    public void setLimitTextureSize(CacheLimitTextureSize value) {

        if (getHandle() == 0) {
            String s = InternalResource.loadString("SetLimitTextureSize", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null size throws NullPointerException at value(). The native integer read back by
        // getLimitTextureSize goes through parseUGCValue.
        OSGBCacheBuilderNative.jni_SetLimitTextureSize(getHandle(), value.value());
    }

    public CacheLimitTextureSize getLimitTextureSize() {

        if (getHandle() == 0) {
            String s = InternalResource.loadString("GetLimitTextureSize", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int limitTextureSize = -1;
        // The -1 starting value is always overwritten by the native value before conversion.
        limitTextureSize = OSGBCacheBuilderNative.jni_GetLimitTextureSize(getHandle());
        return (CacheLimitTextureSize) InternalEnum.parseUGCValue(CacheLimitTextureSize.class, limitTextureSize);
    }

    public void setCompressedTextureType(CompressedTextureType value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("SetCompressedTextureType", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null type throws NullPointerException at value().
        OSGBCacheBuilderNative.jni_SetCompressedTextureType(getHandle(), value.value());
    }

    public CompressedTextureType getCompressedTextureType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("GetCompressedTextureType", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int compressedTextType = -1;
        compressedTextType = OSGBCacheBuilderNative.jni_GetCompressedTextureType(getHandle());
        return (CompressedTextureType) (Object) InternalEnum.parseUGCValue(CompressedTextureType.class, compressedTextType);
    }

    public TextureProcessingType getTextureProcessingType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getTextureProcessing", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int type = -1;
        // The native integer is converted by parseUGCValue; setTextureProcessingType writes it
        // with value().
        type = OSGBCacheBuilderNative.jni_GetTextureProcessing(getHandle());
        return (TextureProcessingType) InternalEnum.parseUGCValue(TextureProcessingType.class, type);
    }

    public void setTextureProcessingType(TextureProcessingType processingType) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setTextureProcessing", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null type throws NullPointerException at value().
        OSGBCacheBuilderNative.jni_SetTextureProcessing(getHandle(), processingType.value());
    }

    public String getCategoryField() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getCategoryField", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // The field name comes from native code; nothing is stored on the Java side.
        return OSGBCacheBuilderNative.jni_GetCategoryField(getHandle());
    }

    /**
     * 设置三维对象类型字段名。
     *
     * @param categoryFieldName 三维对象类型字段名。
     */
    public void setCategoryField(String categoryFieldName) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setCategoryField", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded unchanged; whether the field exists in the source is not checked here.
        OSGBCacheBuilderNative.jni_SetCategoryField(getHandle(), categoryFieldName);
    }

    public VertexWeightMode getVertexWeightMode() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getVertexWeightMode", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int mode = -1;
        // The native integer is converted to VertexWeightMode with parseUGCValue.
        mode = OSGBCacheBuilderNative.jni_GetVertexWeightMode(getHandle());
        return (VertexWeightMode) InternalEnum.parseUGCValue(VertexWeightMode.class, mode);
    }

    /**
     * 设置顶点融合方式
     *
     * @param modeType 顶点融合方式
     */
    public void setVertexWeightMode(VertexWeightMode modeType) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setVertexWeightMode", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null mode throws NullPointerException at value().
        OSGBCacheBuilderNative.jni_SetVertexWeightMode(getHandle(), modeType.value());
    }

    /**
     * 获取顶点优化方式
     *
     * @return 返回顶点优化方式。
     */
    public VertexOptimizationType getVertexOptimizationType() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getVertexOptimizationType", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        int optimizationType = -1;
        // The native integer is converted with parseUGCValue; the -1 starting value never reaches
        // it.
        optimizationType = OSGBCacheBuilderNative.jni_GetVertexOptimizationType(getHandle());
        return (VertexOptimizationType) InternalEnum.parseUGCValue(VertexOptimizationType.class, optimizationType);
    }

    /**
     * 设置顶点优化方式
     *
     * @param vertexOptimizationType 顶点优化方式
     */
    public void setVertexOptimizationType(VertexOptimizationType vertexOptimizationType) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setVertexOptimizationType", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // A null type throws NullPointerException at value().
        OSGBCacheBuilderNative.jni_SetVertexOptimizationType(getHandle(), vertexOptimizationType.value());
    }

    /**
     * 获取用于三维对象 UserID 的字段名称
     *
     * @return 用于三维对象 UserID 的字段名称
     */
    public String getUserIDField() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getUserIDField", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Read from native code each time; setUserIDField is the only setter for it.
        return OSGBCacheBuilderNative.jni_GetUserIDField(getHandle());
    }

    /**
     * 设置用于三维对象的 UserID 字段名称
     *
     * @param userIDName 用于三维对象的 UserID 字段名称
     */
    public void setUserIDField(String userIDName) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setUserIDField", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(s);
        }
        // Forwarded unchanged, with no Java-side check for null or empty names.
        OSGBCacheBuilderNative.jni_SetUserIDField(getHandle(), userIDName);
    }


}
