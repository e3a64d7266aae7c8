/*
 * Holds the display settings of a raster layer, such as opacity, contrast, brightness,
 * transparency, band selection, color space, no-data and background handling, stretch options,
 * color table and color dictionary, in one of two modes chosen by isUserLayer. In attached mode,
 * set up only by the package-private constructor, each getter reads from and each setter writes to
 * the native layer through LayerNative using the handle of m_layer. In detached mode, built by the
 * public constructors, the values live only in the Java fields. Most setters also update the
 * matching field in attached mode. The copy constructor reads through the source's getters, so
 * copying an attached setting takes a detached snapshot of its current native state. clearHandle
 * drops the layer references and disposes the color dictionary.
 */
package com.torrerio.mapping;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.ColorSpaceType;
import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetImage;

import java.awt.Color;

/**
 * =============================================================================
 * <p/>
 * 该类是栅格图层设置类，用于设置栅格图层显示信息。<br>
 * <p/>
 * 构造函数:<br>
 * <p/>
 * 1）LayerSettingImage() 创建一个新的实例对象。<br>
 * 2）LayerSettingImage(LayerSettingImage setting) 复制另一个对象<br>
 * <p>
 * =============================================================================
 */
public class LayerSettingImage extends LayerSetting {

    ////////////////////////////// 构造函数////////////////////////////////////////////////

    /**
     * 构造一个新的栅格图层设置对象。
     */
    public LayerSettingImage() {
        // Creates an empty color table and marks it with setIsDisposable(false) before its native
        // handle goes to a second wrapper, so m_colorTable and this temporary Colors refer to the
        // same native object.
        Colors colors = new Colors();
        InternalHandleDisposable.setIsDisposable(colors, false);

        m_colorTable = InternalColors.createInstance(InternalHandle.getHandle(colors), false);

        // Detached mode: every getter and setter below works only on the Java fields.
        isUserLayer = false;
        // This empty dictionary belongs to this setting and is disposed by clearHandle.
        m_colorDict = new ColorDictionary();
    }

    /**
     * 根据给定对象构造一个新的栅格图层设置对象。
     *
     * @param layerSetting 原 {@link LayerSettingImage} 对象。
     */
    public LayerSettingImage(LayerSettingImage layerSetting) {
        // A null source is rejected with IllegalArgumentException before any of its fields are
        // read.
        if (layerSetting == null) {
            String message = InternalResource.loadString("layerSettingImage", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // An attached source whose layer handle is already 0 cannot be read, because every getter
        // below would stop on that handle. It is rejected here before any value is copied.
        if (layerSetting.isUserLayer && InternalHandle.getHandle(layerSetting.m_layer) == 0) {
            String message = InternalResource.loadString("layerSettingImage.Layer", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // Values come through the source's getters, so an attached source gives its current native
        // values and a detached source gives its fields.
        this.m_brightness = layerSetting.getBrightness();
        this.m_contrast = layerSetting.getContrast();
        this.m_opaqueRate = layerSetting.getOpaqueRate();
        this.m_colorSpaceType = layerSetting.getDisplayColorSpace();
        int[] bandIndexes = layerSetting.getDisplayBandIndexes();
        // For a detached source the getter returns its stored array itself, so the array is cloned
        // here to keep the two settings independent. A null array stays null.
        this.m_displayBandIndexes = bandIndexes == null ? null : bandIndexes.clone();
        this.m_transparentColorTolerance = layerSetting.getTransparentColorTolerance();
        // For a detached source the field is read directly. getImageStretchOption would throw
        // IllegalArgumentException when it is null, for example on a default-constructed source,
        // and the copy just keeps the null. In both branches the copy refers to the same
        // ImageStretchOption object as the source.
        this.m_imageStretchOption = layerSetting.isUserLayer
                ? layerSetting.getImageStretchOption() : layerSetting.m_imageStretchOption;
        this.m_imageDisplayMode = layerSetting.getDisplayMode();
        this.m_isTransparent = layerSetting.isTransparent();
        // java.awt.Color is immutable, so sharing the source's Color references is enough here and
        // for the other colors below.
        this.m_transparentColor = layerSetting.getTransparentColor();
        this.m_ImageInterpolationMode = layerSetting.getImageInterpolationMode();
        this.m_specialValueColor = layerSetting.getSpecialValueColor();
        this.m_specialValue = layerSetting.getSpecialValue();
        this.m_isSpecialValueTransparent = layerSetting.isSpecialValueTransparent();
        this.m_isSpecialValueReplace = layerSetting.isImageSpecialValueReplace();
        this.m_isbackground = layerSetting.isImageBackgroundReplace();
        this.m_backgroundValue = layerSetting.getBackgroundValue();
        this.m_backgroundColor = layerSetting.getBackgroundColor();
        this.m_backgroundTransparent = layerSetting.isBackgroundTransparent();
        // The source table is duplicated through the Colors copy constructor, then wrapped the
        // same way as in the default constructor. makeSureNativeObjectLive keeps temp reachable
        // until its handle has been wrapped.
        Colors temp = new Colors(layerSetting.getColorTable());
        InternalHandleDisposable.setIsDisposable(temp, false);
        this.m_colorTable =
                InternalColors.createInstance(InternalHandle.getHandle(temp), false);
        InternalHandleDisposable.makeSureNativeObjectLive(temp);

        // A copy is always detached, even when the source was attached to a layer.
        isUserLayer = false;
        // The source's dictionary is duplicated, so the copy keeps its own ColorDictionary.
        m_colorDict = new ColorDictionary(layerSetting.getColorDictionary());

    }

    /**
     * <p/>
     * 构造栅格设置类，目前只能在Layer类内部使用
     *
     * @param layer  所属图层
     * @param layers 所属图层集合
     */
    LayerSettingImage(Layer layer, Layers layers) {
        // Package-private: only code in this package can bind a setting to a live layer and its
        // collection.
        m_layer = layer;
        m_layers = layers;
        isUserLayer = true;
        // Unlike in detached mode, the stretch option starts non-null here and is bound to the
        // same layer and collection.
        m_imageStretchOption = new ImageStretchOption(layer, layers);
        // In attached mode getColorDictionary and setColorDictionary require this dictionary to
        // have a non-zero handle.
        m_colorDict = new ColorDictionary();
    }

    ////////////////////////////////////////////私有变量//////////////////////////////////////////

    private Layer m_layer = null;

    /**
     * Used only to build an ImageStretchOption and as part of the guard in setImageStretchOption.
     */
    private Layers m_layers = null;

    /**
     * Selects the mode: true means native reads and writes through m_layer. It is set to true only
     * in the package-private constructor, and clearHandle leaves it unchanged.
     */
    private boolean isUserLayer = false;

    /**
     * Range 0 to 100, kept by the clamping in setOpaqueRate.
     */
    private int m_opaqueRate = 100;

    /**
     * Range -100 to 100, enforced by setContrast.
     */
    private int m_contrast = 0;

    /**
     * Range -100 to 100, enforced by setBrightness.
     */
    private int m_brightness = 0;

    private boolean m_isTransparent = false;

    /**
     * Default returned by getTransparentColor for a detached setting until a color is set.
     */
    private Color m_transparentColor = Color.black;

    /**
     * Null until set in detached mode. getDisplayBandIndexes returns this array itself, not a
     * copy.
     */
    private int[] m_displayBandIndexes;

    /**
     * In detached mode setDisplayColorSpace only stores this value and leaves the band indexes as
     * they are.
     */
    private ColorSpaceType m_colorSpaceType = ColorSpaceType.RGB;

    /**
     * Holds the last array passed to setVisibleSubLayers, or in attached mode the last result read
     * by getVisibleSubLayers.
     */
    private String[] m_visibleSubLayers = null;

    /**
     * Range 0 to 255, enforced by setTransparentColorTolerance. Defaults to 0.
     */
    private int m_transparentColorTolerance;

    /**
     * Null for a default-constructed detached setting, and then getImageStretchOption throws.
     */
    private ImageStretchOption m_imageStretchOption = null;

    /**
     * Detached default. In attached mode getDisplayMode reads the native value instead.
     */
    private ImageDisplayMode m_imageDisplayMode = ImageDisplayMode.STRETCHED;

    /**
     * 颜色表中的颜色
     */
    private Colors m_colorTable = null;

    /**
     * Unlike most fields, this one is also refreshed from native code each time
     * getImageInterpolationMode runs in attached mode.
     */
    private ImageInterpolationMode m_ImageInterpolationMode = ImageInterpolationMode.NEARESTNEIGHBOR;

    private Color m_specialValueColor = Color.white;
    /**
     * Detached default of -9999, returned by getSpecialValue until setSpecialValue changes it.
     */
    private double m_specialValue = -9999;
    private boolean m_isSpecialValueTransparent = false;
    private boolean m_isSpecialValueReplace = false;
    /**
     * Backs isImageBackgroundReplace and setImageBackgroundReplace in detached mode.
     */
    private boolean m_isbackground = false;
    private double m_backgroundValue = 0.0;
    private Color m_backgroundColor = Color.white;
    private boolean m_backgroundTransparent = false;

    /**
     * Owned by this setting. It is replaced by a new copy in setColorDictionary and disposed and
     * set to null in clearHandle.
     */
    private ColorDictionary m_colorDict = null;


    ////////////////////////////////////////函数////////////////////////////////////////////////

    /**
     * 获取当前图层的颜色表。
     *
     * @return 当前图层的颜色表。
     */

    public Colors getColorTable() {
        // In attached mode the native color table is fetched lazily and cached. In detached mode
        // the field is returned as it is.
        if (isUserLayer) {
            // m_layer is null after clearHandle, so a detached-from-layer attached setting fails
            // here with IllegalStateException.
            if (null == m_layer) {
                String message = InternalResource.loadString("getColorTable()", "Global_OwnerHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0) {
                String message = InternalResource.loadString("getColorTable()", "Global_OwnerHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                // The native table is fetched only while the field is null. Later calls return the
                // same cached wrapper without asking the native layer again.
                if (m_colorTable == null) {
                    long colorTable = LayerNative.jni_GetColorTable(handle);
                    // When the native call returns 0 the field stays null, so this call returns
                    // null and the next call tries again.
                    if (colorTable != 0) {
                        m_colorTable = InternalColors.createInstance(colorTable, false);
                    }
                }
            }
        }
        // For the public constructors this field is set at construction, so detached callers get a
        // non-null table.
        return m_colorTable;
    }

    /**
     * 将指定的 <code>Colors</code> 设置为当前图层的颜色表。
     *
     * @param colorTable 颜色表，参见 {@link #getColorTable()}
     */
    public void setColorTable(Colors colorTable) {
        // Stays 0 in detached mode. It is read only inside the attached branches below.
        long handle = 0;
        if (isUserLayer) {
            if (null == m_layer) {
                String message =
                        InternalResource.loadString("setColorTable(Colors colorTable)",
                                "Global_OwnerHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            handle = InternalHandle.getHandle(m_layer);
            if (handle == 0) {
                String message =
                        InternalResource.loadString("setColorTable(Colors colorTable)",
                                "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
        }

        // 参数不能为null，且句柄必须有效
        if (null == colorTable || InternalHandle.getHandle(colorTable) == 0) {
            String message =
                    InternalResource.loadString("colorTable", "LayerSettingGrid_InvalidColors", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // 重新new一个colors对象
        Colors colorTempTable = new Colors(colorTable);
        // The native side receives the handle of this copy, never the caller's table, so later
        // edits to the argument do not reach the setting.
        long colorTableHandle = InternalHandle.getHandle(colorTempTable);
        if (isUserLayer) {
            // 先获取一次图层原有的颜色表，再设置新的颜色表
            LayerNative.jni_GetColorTable(handle);
            // In attached mode m_colorTable is left as it is. Only the native table is replaced.
            LayerNative.jni_SetColorTable(handle, colorTableHandle);
        } else {
            // First table in detached mode: the copy's handle gets a new wrapper.
            if (m_colorTable == null) {
                m_colorTable = InternalColors.createInstance(colorTableHandle, false);
            } else {
                // If a wrapper already exists, the copy is flagged not disposable and the existing
                // wrapper is moved to the copy's handle with changeHandle. The m_colorTable object
                // is kept, so references already returned by getColorTable are still the current
                // ones.
                InternalHandleDisposable.setIsDisposable(colorTempTable, false);
                InternalColors.changeHandle(m_colorTable, colorTableHandle);
            }
        }
        // 保证 colorTempTable 在使用其句柄期间不被垃圾回收
        InternalHandleDisposable.makeSureNativeObjectLive(colorTempTable);
    }

    /**
     * 获取当前图层不透明程度，取值范围为 0~100。0 表示完全透明，100 表示完全不透明。默认值为 100。
     *
     * @return int 不透明程度
     */
    public int getOpaqueRate() {
        // Attached mode reads the native value on every call and never consults m_opaqueRate.
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("getRasterOpaqueRate()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            return LayerNative.jni_GetRasterOpaqueRate(layerHandle);
        } else {
            return m_opaqueRate;
        }
    }

    /**
     * 设置当前图层的不透明程度，超出 0~100 的值会被限制到该范围内。
     *
     * @param value 不透明程度
     */
    public void setOpaqueRate(int value) {
        // Out-of-range values are clamped, not rejected. For example -5 becomes 0, 150 becomes
        // 100, and 40 is kept.
        value = value < 0 ? 0 : value;
        value = value > 100 ? 100 : value;

        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setRasterOpaqueRate(byte value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            LayerNative.jni_SetRasterOpaqueRate(layerHandle, value);
        }

        // Stored in both modes, so the field always holds the last value written, already clamped.
        m_opaqueRate = value;
    }

    /**
     * 获取当前图层对比度，取值范围为 -100~100。默认值为 0。
     *
     * @return int 图层的对比度
     */
    public int getContrast() {
        // Attached mode reads the native contrast each call. Detached mode returns the last value
        // stored by setContrast, or 0.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("getContrast()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            return LayerNative.jni_GetRasterContrast(handle);
        } else {
            return m_contrast;
        }
    }

    /**
     * 设置当前图层的对比度，取值范围为 -100~100。
     *
     * @param value 对比度
     */
    public void setContrast(int value) {
        // Unlike setOpaqueRate, this range is checked and not clamped. For example 101 throws
        // IllegalStateException, while -100 and 100 are accepted.
        if (value < -100 || value > 100) {
            String message =
                    InternalResource.loadString("value", "LayerSettingImage_ContrastMustBeIn(-100~100)", "mapping_resources");
            throw new IllegalStateException(message);
        }

        // The range check runs before the handle check, so a bad value is reported even on a
        // disposed layer.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setContrast(byte value))", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            LayerNative.jni_SetRasterContrast(handle, value);
        }

        // Updated in both modes, after a successful native write in attached mode.
        m_contrast = value;

    }

    /**
     * 获取当前图层的亮度，取值范围为 -100~100。默认值为 0。
     *
     * @return int 图层亮度
     */
    public int getBrightness() {
        // Same pattern as getContrast: a native read in attached mode, the field in detached mode.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("getBrightness()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            return LayerNative.jni_GetRasterBrightness(handle);
        } else {
            return m_brightness;
        }
    }

    /**
     * 设置当前图层的亮度，取值范围为 -100~100。
     *
     * @param value 亮度
     */
    public void setBrightness(int value) {
        // The range is checked as in setContrast. For example -101 throws IllegalStateException
        // and 0 is accepted.
        if (value < -100 || value > 100) {
            String message =
                    InternalResource.loadString("value", "LayerSettingImage_BrightnessMustBeIn(-100~100)", "mapping_resources");
            throw new IllegalStateException(message);
        }

        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setBrightness(byte value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The native write happens before the field update, so a failing handle check leaves
            // m_brightness unchanged.
            LayerNative.jni_SetRasterBrightness(handle, value);

        }

        m_brightness = value;
    }

    /**
     * 表示栅格是否透明。
     *
     * @return 栅格是否透明。
     */
    public boolean isTransparent() {
        // The native flag read here is the one written by setTransparent.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("isTransparent()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            return LayerNative.jni_GetRasterTransparentColorTransparent(handle);
        } else {
            return m_isTransparent;
        }

    }

    /**
     * 设置当前图层是否透明。
     *
     * @param value 是否透明
     */
    public void setTransparent(boolean value) {
        // Attached mode writes the flag to native code first, then both modes store it in the
        // field.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            LayerNative.jni_SetRasterTransparentColorTransparent(handle, value);
        }

        m_isTransparent = value;
    }

    /**
     * 获取当前图层的透明色。
     *
     * @return 透明色。
     */
    public Color getTransparentColor() {
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("getTransparentColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Native code returns a packed ARGB int. The true flag keeps its alpha byte, so
            // 0x80FF0000 becomes red with alpha 128.
            int up_argb = LayerNative.jni_GetRasterBackTransparentColor(handle);
            return new Color(up_argb, true);
        } else {
            return m_transparentColor;
        }
    }

    /**
     * 设置当前图层的透明色。
     *
     * @param value 透明色
     */
    public void setTransparentColor(Color value) {
        // value must be non-null in both modes, because getRGB is called on it.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setTransparentColor(Color value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // getRGB packs alpha, red, green and blue into one int, the same layout that
            // getTransparentColor unpacks.
            LayerNative.jni_SetRasterBackTransparentColor(handle, value.getRGB());
        }

        // Stored as a new Color built from the packed ARGB value, with the alpha kept.
        m_transparentColor = new Color(value.getRGB(), true);
    }

    /**
     * 设置图层透明色容差值，取值范围为 0~255。
     *
     * @param value 图层透明色容差值
     */
    public void setTransparentColorTolerance(int value) {
        // 值需要在 0~255 之间
        if (value < 0 || value > 255) {
            // Reached for values such as -1 or 256. The bounds 0 and 255 themselves pass.
            String message =
                    InternalResource.loadString("setTransparentColorTolerance(int value)",
                            "LayerSettingImage_TransparentColorToleranceShouldBetween0And255", "mapping_resources");
            throw new IllegalStateException(message);
        }

        // Validation comes before the handle check, as in setContrast.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setRasterOpaqueRate(byte value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            // In attached mode the native layer gets the already validated tolerance, and the
            // field is updated after it.
            LayerNative.jni_SetTransparentColorTolerance(handle, value);
        }

        m_transparentColorTolerance = value;
    }

    /**
     * 获取图层透明色容差值
     *
     * @return 容差值
     */
    public int getTransparentColorTolerance() {
        // Attached mode reads the native tolerance. Detached mode returns the field, which is 0
        // unless set.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("getTransparentColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            return LayerNative.jni_GetTransparentColorTolerance(handle);
        } else {
            return m_transparentColorTolerance;
        }
    }

    /**
     * <p/>
     * 获取当前栅格图层的显示波段索引。
     *
     * @return 指定的多波段索引号数组
     */
    public int[] getDisplayBandIndexes() {
        // Attached mode returns the array produced by the native call. Detached mode returns the
        // stored array itself, so changing it changes this setting.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("getDisplayBandIndexes()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            return LayerNative.jni_GetDisplayBandIndexes(handle);
        } else {
            return m_displayBandIndexes;
        }
    }

    /**
     * <p/>
     * 设置当前栅格图层多波段显示的波段索引。
     *
     * @param bandIndexes 指定的多波段索引号数组
     */
    public void setDisplayBandIndexes(int[] bandIndexes) {
        // In attached mode the checks run in this order: live handle, non-null argument, then the
        // kind of data behind the layer.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setDisplayBandIndexes(int[] bandIndexes)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // A null array is rejected only in attached mode.
            if (bandIndexes == null) {
                String message = InternalResource.loadString("", "Global_ArgumentNull", "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            // 判断是否为多波段数据
            int bandCount = 0;
            // Mosaic layers need at least one band, read from their mosaic dataset after the cast
            // to LayerMosaic.
            if (m_layer.getSubLayerType() == LayerType.SUBLAYER_MOSAIC) {
                bandCount = ((LayerMosaic) m_layer).getDatasetMosaic().getBandCount();
                if (bandCount <= 0) {
                    String message = InternalResource.loadString("setDisplayBandIndexes(int[] bandIndexes)",
                            "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                    throw new IllegalStateException(message);
                }
            } else if (m_layer.getDataset() instanceof DatasetImage) {
                bandCount = ((DatasetImage) m_layer.getDataset()).getBandCount();
                if (bandCount <= 1) {
                    String message = InternalResource.loadString("setDisplayBandIndexes(int[] bandIndexes)",
                            "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                    throw new IllegalStateException(message);
                }
            } else {
                String message = InternalResource.loadString("setDisplayBandIndexes(int[] bandIndexes)",
                        "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                throw new IllegalStateException(message);
            }

            int length = bandIndexes.length;
            getDisplayColorSpace().value();

            // The caller's array is passed to native code as it is. No per-index check against
            // bandCount happens here.
            LayerNative.jni_SetDisplayBandIndexes(handle, bandIndexes);
        } else {
            // Detached mode has no dataset to check, so only a clone is stored. Later changes to
            // the caller's array do not affect the setting. A null argument fails on clone.
            m_displayBandIndexes = bandIndexes.clone();
        }
    }

    /**
     * <p/>
     * 用于获取多波段图层的颜色空间类型。
     *
     * @return 图层的颜色空间类型
     */
    public ColorSpaceType getDisplayColorSpace() {
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("getDisplayColorSpace()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            // The native integer code is turned into a ColorSpaceType through
            // InternalEnum.parseUGCValue.
            int value = LayerNative.jni_GetDispalayColorSpaceType(handle);
            return (ColorSpaceType) (Object) InternalEnum.parseUGCValue(ColorSpaceType.class, value);
        } else {
            return m_colorSpaceType;
        }
    }

    /**
     * <p/>
     * 用于设置多波段图层的显示颜色空间类型，并按颜色空间所需的波段数调整显示波段索引。
     *
     * @param colorSpace 图层的颜色空间类型
     */
    public void setDisplayColorSpace(ColorSpaceType colorSpace) {
        // In attached mode the color space is written to native code and the band indexes are then
        // resized to match it. Detached mode only stores the field.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setDisplayColorSpace(ColorSpaceType colorSpace)",
                                "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // 判断是否为多波段数据
            int bandCount = 0;
            // The same multiband checks as setDisplayBandIndexes: mosaic layers need at least one
            // band, image datasets at least two, and other data is rejected.
            if (m_layer.getSubLayerType() == LayerType.SUBLAYER_MOSAIC) {
                bandCount = ((LayerMosaic) m_layer).getDatasetMosaic().getBandCount();
                if (bandCount <= 0) {
                    String message = InternalResource.loadString("setDisplayBandIndexes(int[] bandIndexes)",
                            "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                    throw new IllegalStateException(message);
                }
            } else if (m_layer.getDataset() instanceof DatasetImage) {
                bandCount = ((DatasetImage) m_layer.getDataset()).getBandCount();
                if (bandCount <= 1) {
                    String message = InternalResource.loadString("setDisplayColorSpace(ColorSpaceType colorSpace)",
                            "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                    throw new IllegalStateException(message);
                }
            } else {
                String message = InternalResource.loadString("setDisplayColorSpace(ColorSpaceType colorSpace)",
                        "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                throw new IllegalStateException(message);
            }

            int displayBandCount = 0;
            // Maps the color space code to the number of display bands it needs: 3 for codes 1, 3,
            // 5, 6 and 7, 4 for codes 2 and 4, and 0 for code 0 and any other code.
            switch (colorSpace.value()) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                    displayBandCount = 3;
                    break;
                case 2:
                case 4:
                    displayBandCount = 4;
                    break;
                case 0:
                default:
                    break;
            }
            // The new color space is written before the indexes are adjusted, so a later failure
            // in setDisplayBandIndexes leaves the new color space set.
            LayerNative.jni_SetDispalayColorSpaceType(handle, colorSpace.value());

            // Each getDisplayBandIndexes call here is a separate native read. A null result skips
            // the adjustment.
            if (getDisplayBandIndexes() != null) {
                int[] indexes = getDisplayBandIndexes();
                // 如果当前波段数多于所需显示波段数，则截断
                if (indexes.length > displayBandCount) {
                    // Keeps the first displayBandCount indexes. For example {0,1,2,3} with 3
                    // needed becomes {0,1,2}, and with 0 needed becomes an empty array.
                    int[] bandIndexes = new int[displayBandCount];
                    for (int i = 0; i < displayBandCount; i++) {
                        bandIndexes[i] = indexes[i];
                    }
                    // Re-enters setDisplayBandIndexes, which checks the handle and the band count
                    // again before the native write.
                    setDisplayBandIndexes(bandIndexes);
                }
                // 如果当前波段数少于所需显示波段数，则用可用的波段号补齐
                else if (indexes.length < displayBandCount) {
                    // Existing indexes are copied first and the missing places are filled. For
                    // example {2,5} with 4 needed becomes {2,5,5,5}.
                    int[] bandIndexes = new int[displayBandCount];

                    for (int i = 0; i < displayBandCount; i++) {
                        if (i < indexes.length) {
                            bandIndexes[i] = indexes[i];
                        } else {
                            // 取最后一个可用的波段号
                            if (indexes.length > 1) {
                                // Padding repeats the last index only when more than one index
                                // exists. A single index such as {7} with 3 needed becomes
                                // {7,0,0}, and an empty array becomes all zeros.
                                bandIndexes[i] = indexes[indexes.length - 1];
                            } else {
                                // 否则使用第 0 波段
                                bandIndexes[i] = 0;
                            }
                        }
                    }
                    // The padded array goes through the same checked setter as the truncated one.
                    setDisplayBandIndexes(bandIndexes);
                }
            }
        }

        // Stored in both modes. In attached mode it is written after the index adjustment has
        // finished.
        m_colorSpaceType = colorSpace;
    }

    /**
     * 获取显示模式
     *
     * @return 当前显示模式
     */
    public ImageDisplayMode getDisplayMode() {
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("getDisplayColorSpace()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            // The native code is converted with InternalEnum.parseUGCValue, as in
            // getDisplayColorSpace.
            int value = LayerNative.jni_GetImageDisplayMode(handle);
            return (ImageDisplayMode) InternalEnum.parseUGCValue(ImageDisplayMode.class, value);
        } else {
            return m_imageDisplayMode;
        }
    }

    /**
     * 设置显示模式
     *
     * @param displayMode 显示模式
     */
    public void setDisplayMode(ImageDisplayMode displayMode) {
        // In attached mode the data kind is checked before the mode is written. In detached mode
        // only the field changes.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setDisplayMode(ImageDisplayMode displayMode)",
                                "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // 判断数据是否支持该操作
            int bandCount = 0;
            // Mosaic layers need at least one band. Image datasets are accepted with any band
            // count, including one. Any other data is rejected.
            if (m_layer.getSubLayerType() == LayerType.SUBLAYER_MOSAIC) {
                bandCount = ((LayerMosaic) m_layer).getDatasetMosaic().getBandCount();
                if (bandCount <= 0) {
                    String message = InternalResource.loadString("setDisplayBandIndexes(int[] bandIndexes)",
                            "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                    throw new IllegalStateException(message);
                }
            } else if (m_layer.getDataset() instanceof DatasetImage) {
                // 影像数据集不限制波段数
            } else {
                String message = InternalResource.loadString("setDisplayBandIndexes(int[] bandIndexes)",
                        "LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The mode is passed to native code as its value() code.
            LayerNative.jni_SetImageDisplayMode(handle, displayMode.value());

        }
        m_imageDisplayMode = displayMode;
    }

    /**
     * Works only in attached mode. A detached setting always returns null. The result is not
     * cached.
     */
    public String[] getAllSubLayers() {
        String[] subLayers = null;
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            String subLayer = "";
            // Native code returns one comma-separated string. String.split turns "a,b" or "a,b,"
            // into {"a","b"}, because trailing empty strings are dropped, and turns "" into a
            // one-element array holding an empty string.
            subLayer = LayerNative.jni_getAllSubLayers(handle);
            subLayers = subLayer.split(",");
        }
        return subLayers;
    }

    /**
     * 获取可见子图层
     *
     * @return 可见子图层名称数组
     */
    public String[] getVisibleSubLayers() {
        // In attached mode each call refreshes m_visibleSubLayers from native code before
        // returning it. In detached mode it returns whatever setVisibleSubLayers stored, or null.
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            String subLayer = "";
            subLayer = LayerNative.jni_getVisibleSubLayers(handle);
            // The split result becomes the cached field, so a later detached-style read would see
            // this array.
            m_visibleSubLayers = subLayer.split(",");
        }
        return m_visibleSubLayers;
    }


    /**
     * 设置可见子图层
     *
     * @param subLayers 可见子图层名称数组
     */
    public void setVisibleSubLayers(String[] subLayers) {
        if (isUserLayer) {
            long handle = InternalHandle.getHandle(m_layer);
            if (handle == 0L) {
                String message =
                        InternalResource.loadString("setTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Joins the names with a comma after each one: {"a","b"} becomes "a,b,". The trailing
            // comma is dropped again when getVisibleSubLayers splits the native string.
            String newSubLayers = "";
            // subLayers must be non-null in attached mode, since its length is read here.
            for (int i = 0; i < subLayers.length; i++) {
                newSubLayers = newSubLayers + subLayers[i];
                newSubLayers = newSubLayers + ",";
            }
            LayerNative.jni_setVisibleSubLayers(handle, newSubLayers);

        }
        // The caller's array is stored without a copy in both modes.
        m_visibleSubLayers = subLayers;
    }

    /**
     * 获取当前图层设置的类型
     *
     * @return 当前图层设置的类型
     */
    @Override
    public LayerSettingType getType() {
        // Returns IMAGE in both modes. Attached mode also checks first that the layer handle is
        // still live and throws otherwise.
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0) {
                String message =
                        InternalResource.loadString("getType()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            return LayerSettingType.IMAGE;
        } else {
            return LayerSettingType.IMAGE;
        }
    }


    /**
     * <p>
     * 该函数用于获取栅格拉伸显示相关参数。
     *
     * @return 拉伸显示相关参数。
     */
    public ImageStretchOption getImageStretchOption() {
        // In attached mode the option is created lazily, only while it is null, both layer
        // references are present and the dataset has a live handle and is exactly DatasetImage.
        // The getClass().equals test also excludes subclasses. Otherwise null is returned.
        if (isUserLayer) {
            if (m_imageStretchOption == null && m_layer != null && m_layers != null) {
                Dataset dataset = m_layer.getDataset();
                if (dataset != null && InternalHandle.getHandle(dataset) != 0L
                        && dataset.getClass().equals(DatasetImage.class)) {
                    m_imageStretchOption = new ImageStretchOption(m_layer, m_layers);
                }
            }
        } else {
            // A detached setting with no stretch option throws IllegalArgumentException instead of
            // returning null. A default-constructed setting always reaches this.
            if (m_imageStretchOption == null) {
                String message =
                        InternalResource.loadString("getImageStretchOption", "Global_ArgumentNull", "mapping_resources");
                throw new IllegalArgumentException(message);

            }
        }
        return m_imageStretchOption;
    }

    /**
     * 该函数用于设置栅格图层的拉伸相关参数。
     *
     * @param imageStretchOption 栅格拉伸显示相关参数。
     */
    public void setImageStretchOption(ImageStretchOption imageStretchOption) {
        // Needs both layer references, which only the package-private constructor sets and
        // clearHandle clears. Detached settings therefore always get IllegalStateException.
        if (m_layer != null && m_layers != null) {
            // This call may create the option lazily. A null result means the layer's data cannot
            // take stretch settings, and the call ends with UnsupportedOperationException.
            if (getImageStretchOption() == null) {
                String message =
                        InternalResource.loadString("setImageStretchOption(ImageStretchOption imageStretchOption)",
                                "Layer_UnsupportedOperationOfSetAdditionalSetting", "mapping_resources");
                throw new UnsupportedOperationException(message);
            }
            if (imageStretchOption == null) {
                String message =
                        InternalResource.loadString("imageStretchOption", "Global_ArgumentNull", "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                // Each property is copied onto the existing option instead of replacing the field.
                // The object bound to the layer stays the same, and references already handed out
                // see the new values.
                m_imageStretchOption.setStretchType(imageStretchOption.getStretchType());
                m_imageStretchOption
                        .setStandardDeviationStretchFactor(imageStretchOption.getStandardDeviationStretchFactor());
                m_imageStretchOption.setGaussianStretchRatioFactor(imageStretchOption.getGaussianStretchRatioFactor());
                m_imageStretchOption
                        .setGaussianStretchMiddleFactor(imageStretchOption.isGaussianStretchMiddleFactor());
                m_imageStretchOption.setStandardHistograms(imageStretchOption.getStandardHistograms());
                m_imageStretchOption
                        .setPercentClipStretchMaxPercent(imageStretchOption.getPercentClipStretchMaxPercent());
                m_imageStretchOption
                        .setPercentClipStretchMinPercent(imageStretchOption.getPercentClipStretchMinPercent());
                m_imageStretchOption.setPercentClipRedBandMinValue(imageStretchOption.getPercentClipRedBandMinValue());
                m_imageStretchOption.setPercentClipRedBandMaxValue(imageStretchOption.getPercentClipRedBandMaxValue());
                m_imageStretchOption
                        .setPercentClipGreenBandMinValue(imageStretchOption.getPercentClipGreenBandMinValue());
                m_imageStretchOption
                        .setPercentClipGreenBandMaxValue(imageStretchOption.getPercentClipGreenBandMaxValue());
                m_imageStretchOption.setPercentClipBlueBandMinValue(imageStretchOption.getPercentClipBlueBandMinValue());
                m_imageStretchOption.setPercentClipBlueBandMaxValue(imageStretchOption.getPercentClipBlueBandMaxValue());
            }
        } else {
            String message =
                    InternalResource.loadString("setImageStretchOption(ImageStretchOption imageStretchOption)",
                            "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
    }

    /**
     * Releases the link to the layer: m_layer and m_layers become null and the owned dictionary is
     * disposed. isUserLayer stays true, so later attached calls either fail their null or handle
     * checks or, for the color dictionary, throw because the dictionary is gone.
     */
    @Override
    void clearHandle() {
        m_layer = null;
        m_layers = null;
        if (m_colorDict != null) {
            m_colorDict.dispose();
            m_colorDict = null;
        }
    }

    /**
     * 获取图层插值算法类型
     *
     * @return 当前图层插值算法类型
     */
    public ImageInterpolationMode getImageInterpolationMode() {
        // In attached mode a null m_layer and a zero handle are reported with separate checks but
        // with the same message key.
        if (isUserLayer) {
            if (null == m_layer) {
                String message =
                        InternalResource.loadString("getImageInterpolationMode()",
                                "Global_OwnerHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("getImageInterpolationMode()", "Global_OwnerHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            // The native code is converted to the enum and also cached in the field, so the field
            // follows the last native read.
            int resamplingFilter = LayerNative.jni_GetImageInterpolationMode(layerHandle);
            m_ImageInterpolationMode = (ImageInterpolationMode) InternalEnum.parseUGCValue(ImageInterpolationMode.class, resamplingFilter);
        }
        return m_ImageInterpolationMode;
    }

    /**
     * 设置图层插值算法类型
     *
     * @param value 图层插值算法类型
     */
    public void setImageInterpolationMode(ImageInterpolationMode value) {
        if (isUserLayer) {
            if (null == m_layer) {
                String message =
                        InternalResource.loadString("setImageInterpolationMode()",
                                "Global_OwnerHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setImageInterpolationMode()", "Global_OwnerHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            // The enum goes to native code through InternalEnum.getUGCValue, the reverse of the
            // parseUGCValue call in the getter.
            LayerNative.jni_SetImageInterpolationMode(layerHandle, InternalEnum.getUGCValue(value));
        }

        // Stored in both modes. In attached mode this happens after the native write.
        m_ImageInterpolationMode = value;
    }

    /**
     * 获取无数据渲染颜色
     *
     * @return 当前无数据渲染颜色
     */
    public Color getSpecialValueColor() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("getSpecialValueColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Native code returns packed ARGB, unpacked with alpha as in getTransparentColor.
            int up_argb = LayerNative.jni_GetImageNoDataColor(layerHandle);
            return new Color(up_argb, true);
        } else {
            return m_specialValueColor;
        }
    }

    /**
     * 设置无数据渲染颜色
     *
     * @param value 无数据渲染颜色
     */
    public void setSpecialValueColor(Color value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setSpecialValueColor(Color value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // value must be non-null, since getRGB is called on it in both modes.
            LayerNative.jni_SetImageNoDataColor(layerHandle, value.getRGB());
        }

        // Kept as a new Color built from the packed ARGB value, with the alpha kept.
        m_specialValueColor = new Color(value.getRGB(), true);
    }


    /**
     * 获取无数据值
     *
     * @return 当前无数据值
     */
    public double getSpecialValue() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("getSpecialValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Attached mode reads the native no-data value. Detached mode returns the field, which
            // defaults to -9999.
            return LayerNative.jni_GetImageNoDataValue(layerHandle);
        } else {
            return m_specialValue;
        }
    }

    /**
     * 设置无数据值。
     *
     * @param value 无数据值
     */
    public void setSpecialValue(double value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setSpecialValue(Color value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The value is passed to native code unchanged. No range check is made.
            LayerNative.jni_SetImageNoDataValue(layerHandle, value);
        }

        m_specialValue = value;

    }


    /**
     * 获取无数据是否透明
     *
     * @return 无数据是否透明
     */
    public boolean isSpecialValueTransparent() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("isSpecialValueTransparent()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Attached mode reads the native transparency flag for no-data cells on every call.
            return LayerNative.jni_GetImageNoDataTransparent(layerHandle);
        } else {
            return m_isSpecialValueTransparent;
        }
    }

    /**
     * 设置无数据是否透明
     *
     * @param value 无数据是否透明
     */
    public void setSpecialValueTransparent(boolean value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setSpecialValueTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The native write comes first. The field is updated in both modes after it.
            LayerNative.jni_SetImageNoDataTransparent(layerHandle, value);
        }

        m_isSpecialValueTransparent = value;
    }

    /**
     * 获取背景颜色
     *
     * @return 当前背景颜色
     */
    public Color getBackgroundColor() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("getBackgroundColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The background color comes back from native code as packed ARGB, with alpha kept.
            int up_argb = LayerNative.jni_GetImageBackgroundColor(layerHandle);
            return new Color(up_argb, true);
        } else {
            return m_backgroundColor;
        }
    }

    /**
     * 设置背景颜色
     *
     * @param value 背景颜色
     */
    public void setBackgroundColor(Color value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setBackgroundColor(Color value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // value must be non-null, since getRGB is called on it.
            LayerNative.jni_SetImageBackgroundColor(layerHandle, value.getRGB());
        }

        // The stored copy keeps the alpha of the packed ARGB value.
        m_backgroundColor = new Color(value.getRGB(), true);
    }

    /**
     * 获取背景值
     *
     * @return 当前背景值
     */
    public double getBackgroundValue() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("getBackgroundValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Attached mode reads the native background value. Detached mode returns the field,
            // which defaults to 0.0.
            return LayerNative.jni_GetImageBackground(layerHandle);
        } else {
            return m_backgroundValue;
        }
    }

    /**
     * 设置背景值
     *
     * @param value 背景值
     */
    public void setBackgroundValue(double value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setBackgroundValue(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The background value is written to native code unchanged.
            LayerNative.jni_SetImageBackground(layerHandle, value);

        }

        m_backgroundValue = value;
    }

    /**
     * 获取背景是否透明
     *
     * @return 当前背景是否透明
     */
    public boolean isBackgroundTransparent() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("isBackTransparent()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Attached mode reads the native background transparency flag each call.
            return LayerNative.jni_GetImageBackgroundTransparent(layerHandle);
        } else {
            return m_backgroundTransparent;
        }
    }

    /**
     * 设置背景是否透明
     *
     * @param value 背景是否透明
     */
    public void setBackgroundTransparent(boolean value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setBackgroundTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The flag goes to native code first. The field is then updated in both modes.
            LayerNative.jni_SetImageBackgroundTransparent(layerHandle, value);
        }

        m_backgroundTransparent = value;
    }

    /**
     * 获取当前栅格图层背景是否替换
     *
     * @return 背景是否替换
     */
    public boolean isImageBackgroundReplace() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("isImageBackgroundReplace()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Attached mode reads the native background-replace flag. Detached mode reads
            // m_isbackground.
            return LayerNative.jni_GetImageBackgroundReplace(layerHandle);
        } else {
            return m_isbackground;
        }
    }

    /**
     * 设置当前栅格图层背景是否替换
     *
     * @param value 背景是否替换
     */
    public void setImageBackgroundReplace(boolean value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setImageBKColorReplace(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The flag goes to native code, then m_isbackground is updated.
            LayerNative.jni_SetImageBackgroundReplace(layerHandle, value);
        }

        m_isbackground = value;
    }


    /**
     * 获取当前栅格图层无数据值是否替换
     *
     * @return 无数据值是否替换
     */
    public boolean isImageSpecialValueReplace() {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("isImageSpecialValueReplace()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // Attached mode reads the native no-data replace flag on every call.
            return LayerNative.jni_GetImageNoDataReplace(layerHandle);
        } else {
            return m_isSpecialValueReplace;
        }
    }

    /**
     * 设置当前栅格图层无数据值是否替换
     *
     * @param value 无数据值是否替换
     */

    public void setImageSpecialValueReplace(boolean value) {
        if (isUserLayer) {
            long layerHandle = InternalHandle.getHandle(m_layer);
            if (layerHandle == 0L) {
                String message =
                        InternalResource.loadString("setImageSpecialValueReplace(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            // The native write comes before the field update shared by both modes.
            LayerNative.jni_SetImageNoDataReplace(layerHandle, value);

        }

        m_isSpecialValueReplace = value;
    }


    /**
     * 获取颜色对照表。
     *
     * @return 颜色对照表
     */
    public ColorDictionary getColorDictionary() {
        // In attached mode the owned dictionary must still have a live handle. After clearHandle
        // it is null, so this throws.
        if (isUserLayer) {
            if (m_colorDict == null || InternalHandle.getHandle(m_colorDict) == 0L) {
                String message =
                        InternalResource.loadString("setImageSpecialValueReplace(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
        }

        // Returns the live owned dictionary, not a copy. A detached setting returns null after
        // clearHandle.
        return m_colorDict;
    }

    /**
     * 设置颜色对照表。 {@link #getColorDictionary()}
     *
     * @param colorDictionary 颜色对照表
     */
    public void setColorDictionary(ColorDictionary colorDictionary) {
        // In attached mode both the current dictionary and the argument must have live handles.
        // Either failure throws IllegalStateException.
        if (isUserLayer) {
            if (m_colorDict == null || InternalHandle.getHandle(m_colorDict) == 0L) {
                String message =
                        InternalResource.loadString("setImageSpecialValueReplace(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            if (colorDictionary == null || InternalHandle.getHandle(colorDictionary) == 0L) {
                String message =
                        InternalResource.loadString("setImageSpecialValueReplace(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }
            // The owned dictionary is emptied before the native layer receives the new one.
            m_colorDict.clear();
            long layerHandle = InternalHandle.getHandle(m_layer);
            long colorDictionaryHandle = InternalHandle.getHandle(colorDictionary);
            // Native code gets the caller's dictionary handle directly, while the Java side keeps
            // its own copy.
            LayerNative.jni_SetColorDictTable(layerHandle, colorDictionaryHandle);
        }

        // In both modes the field is replaced by a new copy, so later changes to the argument do
        // not reach this setting.
        m_colorDict = new ColorDictionary(colorDictionary);
    }

}
