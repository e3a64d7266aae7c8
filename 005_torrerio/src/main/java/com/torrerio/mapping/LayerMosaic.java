/*
 * Wraps a native mosaic image layer. Each property read or write checks for a nonzero handle,
 * throwing IllegalStateException with a localized message when it is zero, and then forwards to
 * one static LayerMosaicNative call. The string field-name setters reject null or blank input, and
 * the two cache-count setters reject values below 1, before any native call is made. Two objects
 * are built lazily and cached in fields: the LayerSettingImage wrapper and the DatasetMosaic
 * resolved through the map's workspace. A package-level static helper answers the mosaic-child
 * question for any Layer, using the same zero-handle check.
 */
package com.torrerio.mapping;

import com.torrerio.data.DatasetMosaic;

/**
 * 图层类。 负责图层所有信息的管理。
 */
public class LayerMosaic
    extends Layer {
    /**
     * Created on the first getLayerSettingImage call and reused afterwards, so all callers share
     * one settings object per layer instance.
     */
    private LayerSettingImage m_settingImage;
    /**
     * Resolved from the native dataset handle on the first getDatasetMosaic call and then kept.
     * Later calls do not ask the native layer again, so a dataset changed natively after that
     * first call is not seen here.
     */
    private DatasetMosaic m_dtMosaic;

    /**
     * Used when a map is available; getDatasetMosaic later reaches the workspace through this map.
     */
    protected LayerMosaic(long handle, Layers layers, Map map) {
        super(handle, layers, map);
    }

    /**
     * Builds the layer without a map by passing null to Layer; getDatasetMosaic reads its
     * workspace through the map field.
     */
    protected LayerMosaic(long handle, Layers layers) {
        super(handle, layers, null);
        m_settingImage = null;
    }

    /**
     * 获取影像即时渲染专题图中拼图数据集的影像路径字段。
     */
    public String getPathFieldName() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getPathFieldName()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // The name is read from the native layer on every call, with no Java-side copy.
        return LayerMosaicNative.jni_GetPathFiledName(this.getHandle());
    }

    /**
     * 设置影像即时渲染专题图中拼图数据集的影像路径字段，不允许该字符串为空。
     */
    public void setPathFieldName(String pathFieldName) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setPathFieldName()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // trim() makes whitespace-only names count as empty. For example, "  " trims to length 0
        // and is rejected, while " a " passes and is sent untrimmed.
        if (pathFieldName == null || pathFieldName.trim().length() == 0) {
            String messageString = InternalResource.loadString("value",
                "Global_StringIsNullOrEmpty",
                "mapping_resources");
            throw new IllegalArgumentException(messageString);
        }
        LayerMosaicNative.jni_SetPathFiledName(this.getHandle(),
                                               pathFieldName);
    }

    /**
     * 返回拼图数据集中用于记录最小显示的比例尺的字段。
     */
    public String getMINPSFiledName() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getMINPSFiledName()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_GetMINPSFiledName(this.getHandle());
    }

    /**
     * 设置拼图数据集中用于记录最小显示的比例尺的字段。
     */
    public void setMINPSFiledName(String minPSFieldName) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setMINPSFiledName", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // Same null-and-blank rule as setPathFieldName; the string is passed on untrimmed.
        if (minPSFieldName == null || minPSFieldName.trim().length() == 0) {
            String messageString = InternalResource.loadString("value",
                "Global_StringIsNullOrEmpty",
                "mapping_resources");
            throw new IllegalArgumentException(messageString);
        }
        LayerMosaicNative.jni_SetMINPSFiledName(this.getHandle(),
                                                minPSFieldName);
    }

    /**
     * 返回拼图数据集中用于记录最大显示的比例尺的字段。
     */
    public String getMAXPSFiledName() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getMAXPSFiledName()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_GetMAXPSFiledName(this.getHandle());
    }

    /**
     * 设置拼图数据集中用于记录最大显示的比例尺的字段。
     */
    public void setMAXPSFiledName(String maxPSFieldName) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setMAXPSFiledName()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // Same null-and-blank rule as the other field-name setters, so a whitespace-only name
        // never reaches the native layer.
        if (maxPSFieldName == null || maxPSFieldName.trim().length() == 0) {
            String messageString = InternalResource.loadString("value",
                "Global_StringIsNullOrEmpty",
                "mapping_resources");
            throw new IllegalArgumentException(messageString);
        }
        LayerMosaicNative.jni_SetMAXPSFiledName(this.getHandle(),
                                                maxPSFieldName);
    }

    /**
     * 获得一个值，该值表示是否使用分块缓存方式。 该值为 true 时，表示使用分块缓存方式。
     */
    public boolean isUseBlockCache() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "isUseBlockCache()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_IsUseBlockCache(this.getHandle());
    }

    /**
     * 设置一个值，该值表示是否使用分块缓存方式。 该值为 true 时，表示使用分块缓存方式。
     */
    public void setUseBlockCache(boolean value) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setUseBlockCache()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // Only the on/off flag is sent; the block count from setBlockCacheCount is stored through
        // a separate native call.
        LayerMosaicNative.jni_SetUseBlockCache(this.getHandle(), value);
    }

    /**
     * 分块缓存时缓存块的个数。
     */
    public int getBlockCacheCount() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getBlockCacheCount()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_GetBlockCacheCount(this.getHandle());
    }

    /**
     * 分块缓存时缓存块的个数，不能小于 1。
     */
    public void setBlockCacheCount(int value) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setBlockCacheCount()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // Counts below 1 are refused with IndexOutOfBoundsException rather than
        // IllegalArgumentException: 0 or -3 throw, and 1 is the smallest value sent on. No upper
        // limit is checked.
        if (value < 1) {
            String messageString = InternalResource.loadString("value",
                "ThemeLabel_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange",
                "mapping_resources");
            throw new IndexOutOfBoundsException(messageString);
        }
        LayerMosaicNative.jni_SetBlockCacheCount(this.getHandle(), value);
    }

    /**
     * 获取一个值，该值表示是否使用文件句柄缓存。
     */
    public boolean isUseFileHandleCache() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "isUseBlockCache()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_IsUseFileHandleCache(this.getHandle());
    }

    /**
     * 设置一个值，该值表示是否使用文件句柄缓存。
     */
    public void setUseFileHandleCache(boolean value) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setUseBlockCache()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // Only the flag is sent; the number of cached handles is set separately through
        // setFileHandleCacheCount.
        LayerMosaicNative.jni_SetUseFileHandleCache(this.getHandle(), value);
    }

    /**
     * 获取设置文件句柄缓存的个数。
     */
    public int getFileHandleCacheCount() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getFileHandleCacheCount()",
                "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_GetFileHandleCacheCount(this.getHandle());
    }

    /**
     * 设置文件句柄缓存的个数，不能小于 1。
     */
    public void setFileHandleCacheCount(int value) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setFileHandleCacheCount()",
                "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // Same lower bound of 1 and the same exception type as setBlockCacheCount.
        if (value < 1) {
            String messageString = InternalResource.loadString("value",
                "ThemeLabel_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange",
                "mapping_resources");
            throw new IndexOutOfBoundsException(messageString);
        }
        LayerMosaicNative.jni_SetFileHandleCacheCount(this.getHandle(), value);
    }

    /**
     * 获取用于获取和设置图层的图像配置信息的类。
     */
    public LayerSettingImage getLayerSettingImage() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getLayerSettingImage()",
                "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // On first use the wrapper receives this layer and the inherited m_layers collection.
        // Every later call returns that cached instance, although the handle check still runs each
        // time.
        if (m_settingImage == null) {
            m_settingImage = new LayerSettingImage(this, this.m_layers);
        }
        return m_settingImage;
    }

    /**
     * 获取拼图数据集对象。
     */
    public DatasetMosaic getDatasetMosaic() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getDatasetMosaic()",
                "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        if (m_dtMosaic == null) {
            // 获取当前拼图数据集
            long datasetHandle = LayerMosaicNative.jni_GetMosaicDataset(this.
                getHandle());
            m_dtMosaic = (DatasetMosaic) InternalToolkitMapping.toMangedDataset(
                this.m_map.getWorkspace(), datasetHandle);
        }
        return this.m_dtMosaic;
    }

    /**
     * 获取是否使用文件方式来管理影像配色。
     */
    public boolean isPaintByFile() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "isPaintByFile()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_IsPaintByFile(this.getHandle());
    }

    /**
     * 设置是否使用文件方式来管理影像配色。
     */
    public void setPaintByFile(boolean value) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setPaintByFile()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        LayerMosaicNative.jni_SetPaintByFile(this.getHandle(), value);
    }

    /**
     * 获取该图层的拼图裁剪方式类型。
     */
    public MosaicClipModeType getClipMode() {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "getClipMode()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // The native layer stores the clip mode as an integer, which parseUGCValue maps back to
        // the matching MosaicClipModeType constant.
        int clipModeValue = LayerMosaicNative.jni_GetClipMode(this.getHandle());
        return (MosaicClipModeType) InternalEnum.parseUGCValue(MosaicClipModeType.class,
            clipModeValue);

    }

    /**
     * 设置该图层的拼图裁剪方式类型。
     */
    public void setClipMode(MosaicClipModeType value) {
        if (this.getHandle() == 0) {
            String messageString = InternalResource.loadString(
                "setClipMode()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        // Null is rejected before it can be converted to the integer code that the native layer
        // stores.
        if (value == null) {
            String messageString = InternalResource.loadString("value",
                "Global_ArgumentNull",
                "mapping_resources");
            throw new IllegalArgumentException(messageString);
        }
        int clipModeValue = InternalEnum.getUGCValue(value);
        LayerMosaicNative.jni_SetClipMode(this.getHandle(), clipModeValue);
    }

    /**
     * Static so it can test any Layer, not only a LayerMosaic, and package-private so only code in
     * com.torrerio.mapping can call it. It reads the handle through the static
     * Layer.getHandle(layer), throws IllegalStateException when that handle is zero, and otherwise
     * returns the native answer for that handle.
     */
    static boolean isLayerMosaicChildLayer(Layer layer) {
        if (Layer.getHandle(layer) == 0) {
            String messageString = InternalResource.loadString(
                "setClipMode()", "Handle_ObjectHasBeenDisposed",
                "mapping_resources");
            throw new IllegalStateException(messageString);
        }
        return LayerMosaicNative.jni_IsLayerMosaicChildLayer(Layer.getHandle(
            layer));
    }
}
