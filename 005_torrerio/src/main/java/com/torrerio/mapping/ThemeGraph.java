/*
 * Wraps a native statistical-chart theme held by a handle, and forwards each property read and
 * write to ThemeGraphNative once it has checked that the handle is nonzero. A Java list of
 * ThemeGraphItem wrappers mirrors the native item list index by index. add, insert, setItem,
 * exchangeItem, remove, clear and fromXML each change the native list first and then patch or
 * rebuild that Java list. Three style wrappers are fetched lazily and cached until fromXML or
 * clearHandle drops them. Changes to the item list or the graph type also recompute the value
 * extremes against the layer's dataset, and most writes hold the inherited m_lock.
 */
package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.TextAlignment;
import com.torrerio.data.TextStyle;

import java.awt.Color;
import java.util.ArrayList;

public class ThemeGraph extends Theme {
    // 记录主题子项集合的引用，用于管理主题里面的 ThemeGraphItem 对象
    private ArrayList m_graphItems = null;
    // 主题引导线风格的引用
    private GeoStyle m_leaderLineStyle = null;
    // 坐标轴文本风格的引用
    private TextStyle m_axesTextStyle = null;
    // 主题统计文本风格的引用
    private TextStyle m_graphTextStyle = null;

    /**
     * 默认构造函数，构造一个单值统计专题图对象。
     */
    public ThemeGraph() {
        // The native object is created here and owned by this instance (disposable = true), so
        // dispose may delete it. A new theme starts with an empty wrapper list.
        setHandle(ThemeGraphNative.jni_New(), true);
        m_graphItems = new ArrayList();

    }

    /**
     * 构造函数。
     * @param themeGraph 原始单值统计专题图。
     */
    public ThemeGraph(ThemeGraph themeGraph) {
        // Both checks run before any native call, so a null or already disposed source fails
        // without allocating a native clone.
        if (themeGraph == null) {
            String message = InternalResource.loadString("themeGraph", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        } else if (themeGraph.getHandle() == 0) {
            String sArgumentObjectHasBeenDisposed = InternalResource.loadString("themeGraph", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(sArgumentObjectHasBeenDisposed);
        } else {
            // The new wrappers point at the clone's own items, read back from this object's
            // handle, not at the source's items.
            this.setHandle(ThemeGraphNative.jni_Clone(themeGraph.getHandle()), true);
            m_graphItems = new ArrayList();
            // The handle array is sized from the source's wrapper count, and jni_GetItemHandles
            // fills it from the freshly cloned native object.
            int count = themeGraph.getGraphItemsList().size();
            long[] handles = new long[count];
            ThemeGraphNative.jni_GetItemHandles(this.getHandle(), handles);
            for (int i = 0; i < count; i++) {
                long handle = handles[i];
                ThemeGraphItem item = new ThemeGraphItem(handle, this);
                m_graphItems.add(item);
            }
        }
    }

    /**
     * Wraps an existing native theme without creating one. isDisposable decides whether dispose
     * may later delete it. The wrapper list is rebuilt from whatever items the native object
     * already holds.
     */
    ThemeGraph(long handle, boolean isDisposable) {
        // 构造统计专题图
        setHandle(handle, isDisposable);
        // 构造集合保存ThemeGraphItem
        m_graphItems = new ArrayList();
        // getCount reads the native count. For example, a native theme with 4 items yields a
        // 4-slot handle array and 4 wrappers in matching order.
        int count = getCount();
        long[] handels = new long[count];
        ThemeGraphNative.jni_GetItemHandles(getHandle(), handels);
        for (int i = 0; i < count; i++) {
            long handle1 = handels[i];
            ThemeGraphItem item = new ThemeGraphItem(handle1, this);
            m_graphItems.add(item);
        }

    }

    /**
     * 获取指定索引处的专题图子项对象。
     * @param index 指定要获取的子项的索引。
     * @return 返回指定索引处的子项。
     */
    public ThemeGraphItem getItem(int index) {
        // Returns the cached wrapper and does not create a new one. Repeated calls for the same
        // index return the same object until a later mutation replaces it.
        if (this.getHandle() == 0) {
            String resourceString = InternalResource.loadString("getItem(int index)",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            int length = this.getCount();
            // The bound is the native count. Because the wrapper list is kept the same length,
            // index 0 to count-1 is valid. With 3 items, index 3 throws IllegalArgumentException.
            if (index >= 0 && index < length) {
                return (ThemeGraphItem) m_graphItems.get(index);
            } else {
                String resourceString = InternalResource.loadString("index",
                        "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IllegalArgumentException(resourceString);
            }
        }
    }

    /**
     * 将指定索引处的专题图子项设置为指定的子项。
     * @param index 指定替换子项的索引。
     * @param item 指定要用来替换子项的新子项。
     */
    public void setItem(int index, ThemeGraphItem item) {
        // Replaces the item at an existing index only. Appending goes through add or insert, so
        // index == count is rejected here.
        if (this.getHandle() == 0) {
            String resourceString = InternalResource.loadString("setItem(int index, ThemeGraphItem item)",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (index >= 0 && index < this.getCount()) {
            if (item != null) {
                // Every item must carry one double value per memory key. With memory keys {3, 7}
                // the item needs exactly two values, and three values throw before the lock is
                // taken or native state is touched.
                if(item.getMemoryDoubleValues().length != this.getMemoryKeys().length) {
                    String resString = InternalResource.loadString("item", "ThemeGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys", "mapping_resources");
                    throw new IllegalArgumentException(resString);
                }
                try {
                    m_lock.lock();
                    // The native side receives the handle of a new ThemeGraphItem built from the
                    // argument, and not the handle of the argument itself.
                    ThemeGraphItem themeGraphItem = new ThemeGraphItem(item);
                    long nativeHandle = com.torrerio.data.InternalHandleDisposable.getHandle(themeGraphItem);
                    ThemeGraphNative.jni_SetItem(this.getHandle(), index, nativeHandle);
                    // The stored native item is read back by index so that the wrapper placed in
                    // the list points at the theme's own item and not at the temporary copy.
                    long newHandle = ThemeGraphNative.jni_GetItem(this.getHandle(), index);
                    ThemeGraphItem newItem = new ThemeGraphItem(newHandle, this);
                    // The wrapper previously at this index is overwritten in the list. Callers
                    // should fetch the item again with getItem after setItem.
                    m_graphItems.set(index, newItem);
                    InternalHandleDisposable.makeSureNativeObjectLive(themeGraphItem);
                }finally {
                    m_lock.unlock();
                }
            } else {
                String message = InternalResource.loadString("item",
                        "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            }
        } else {
            String resourceString = InternalResource.loadString("index",
                    "Global_IndexOutOfBounds",
                    "mapping_resources");
            throw new IllegalArgumentException(resourceString);
        }
    }

    /**
     * 获取专题图所包含的专题子项个数。
     * @return 返回专题图所包含的专题子项个数。
     */
    public int getCount() {
        // Every other count-based check in this class goes through this native read, so it is the
        // one source of the item count.
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetCount(this.getHandle());
        }
    }

    /**
     * 获取专题图中统计图表的尺寸是否是固定大小的。
     * 返回 true 表示专题图中统计图表的尺寸是固定大小的。
     * 返回 false 表示专题图中统计图表的尺寸不是固定大小的，此时统计图表的尺寸将根据图表的值大小而变化。
     * @return 返回专题图中统计图表的尺寸是否是固定大小的。
     */
    public boolean isGraphSizeFixed() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetIsGraphSizeFixed(this.getHandle());
        }
    }

    /**
     * 设置专题图中统计图表的尺寸是否是固定大小的。
     * true 表示专题图中统计图表的尺寸是固定大小的。
     * false 表示专题图中统计图表的尺寸不是固定大小的，此时统计图表的尺寸将根据图表的值大小而变化。
     * @param isFixed 要设置的专题图中统计图表的尺寸是否是固定大小的。
     */
    public void setGraphSizeFixed(boolean isFixed) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            ThemeGraphNative.jni_SetIsGraphSizeFixed(
                    this.getHandle(), isFixed);
        }
    }

    /**
     * 获取专题图中统计图表在 X 方向上相对于图表的中心位置的偏移值。
     * @return 返回偏移值。
     */
    public String getOffsetX() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetOffsetX(getHandle());
        }
    }

    /**
     * 设置专题图中统计图表在 X 方向上相对于图表的中心位置的偏移值。
     * @param offsetX 要设置的 X 方向上相对于图表中心位置的偏移值。
     */
    public void setOffsetX(String offsetX) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // Null is turned into an empty string so the native setter always gets a non-null
            // string. setOffsetY does the same for the Y offset.
            if (offsetX == null) {
                offsetX = "";
            }
            ThemeGraphNative.jni_SetOffsetX(getHandle(), offsetX);
        }
    }

    /**
     * 获取专题图中统计图表在 Y 方向上相对于图表的中心位置的偏移值。
     * @return 返回偏移值。
     */
    public String getOffsetY() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetOffsetY(getHandle());
        }
    }

    /**
     * 设置专题图中统计图表在 Y 方向上相对于图表的中心位置的偏移值。
     * @param offsetY 要设置的 Y 方向上相对于图表中心位置的偏移值。
     */
    public void setOffsetY(String offsetY) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            if (offsetY == null) {
                offsetY = "";
            }
            ThemeGraphNative.jni_SetOffsetY(getHandle(), offsetY);
        }
    }

    /**
     * 获取统计专题图中图表的统计类型。
     * @return 返回统计专题图中图表的统计类型。
     */
    public ThemeGraphType getGraphType() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // The native integer code is mapped back to the Java enum by
            // InternalEnum.parseUGCValue. setGraphType uses getUGCValue for the reverse mapping.
            int themeGraphTypeValue = ThemeGraphNative.jni_GetGraphType(getHandle());
            return (ThemeGraphType)InternalEnum.parseUGCValue(ThemeGraphType.class, themeGraphTypeValue);
        }
    }

    /**
     * 设置统计专题图中图表的统计类型。
     * @param themeGraphType 所要设置的图表的统计类型。
     */
    public void setGraphType(ThemeGraphType themeGraphType) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            if (themeGraphType == null) {
                String str = InternalResource.loadString("themeGraphType",
                        "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(str);
            } else {
                // The type change and the extremum recomputation happen under the same lock. Other
                // writers taking m_lock do not see the new type before the extremes are
                // recomputed.
                m_lock.lock();
                int typeValue = InternalEnum.getUGCValue(themeGraphType);
                ThemeGraphNative.jni_SetGraphType(getHandle(), typeValue);
                // The extremes are recomputed against the layer's dataset right after the type is
                // stored. If no layer or dataset is attached, nothing is computed.
                this.calculateExtremum();
                m_lock.unlock();
            }
        }

    }

    /**
     * 获取柱状图或折线图的宽度，单位：MapControl
     * @return 返回柱状图或折线图的宽度。
     * @deprecated 请使用 {@link #getBarWidthRatio()}
     */
    @Deprecated
    public double getBarWidth() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetBarWidth(getHandle());
        }
    }

    /**
     * 设置柱状图或折线图的宽度，单位：MapControl。
     * @param barWidth 要设置的柱状图或折线图的宽度。
     * @deprecated 请使用 {@link #setBarWidthRatio(double)}
     */
    @Deprecated
    public void setBarWidth(double barWidth) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (barWidth < 0) {
            String argument = InternalResource.loadString("value",
                    "ThemeGraph_TheArgumentOfBarWidthShoudBePositive",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        } else {
            m_lock.lock();
            ThemeGraphNative.jni_SetBarWidth(getHandle(), barWidth);
            m_lock.unlock();
        }

    }

    /**
     * 获取柱状图的宽度比例。
     * @return 返回柱状图的宽度比例。
     */
    public double getBarWidthRatio() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetBarWidthRatio(getHandle());
        }
    }

    /**
     * 设置柱状图的宽度比例，取值范围为 0 到 10。
     * @param ratio 要设置的柱状图的宽度比例。
     */
    public void setBarWidthRatio(double ratio) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (ratio < 0) {
            String argument = InternalResource.loadString("value",
                    "ThemeGraph_TheArgumentOfBarRatioShoudBePositive",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        } else if (ratio > 10) {
            String argument = InternalResource.loadString("value",
                    "ThemeGraph_TheArgumentOfBarRatioShoudLessThanMaxValue",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        } else {
            m_lock.lock();
            ThemeGraphNative.jni_SetBarWidthRatio(getHandle(), ratio);
            m_lock.unlock();
        }
    }

    /**
     * 获取柱状图的间隔比例。
     * @return 返回柱状图的间隔比例。
     */
    public double getBarSpaceRatio() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetBarSpaceRatio(getHandle());
        }
    }

    /**
     * 设置柱状图的间隔比例，取值范围为 0 到 10。
     * @param ratio 要设置的柱状图的间隔比例。
     */
    public void setBarSpaceRatio(double ratio) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (ratio < 0) {
            String argument = InternalResource.loadString("value",
                    "ThemeGraph_TheArgumentOfBarRatioShoudBePositive",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        } else if (ratio > 10) {
            String argument = InternalResource.loadString("value",
                    "ThemeGraph_TheArgumentOfBarRatioShoudLessThanMaxValue",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        } else {
            m_lock.lock();
            ThemeGraphNative.jni_SetBarSpaceRatio(getHandle(), ratio);
            m_lock.unlock();
        }
    }

    /**
     * 获取饼状图或标准圆形图中的起始角度。
     * @return 返回饼状图或标准圆形图中的起始角度。
     */
    public double getStartAngle() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetStartAngle(getHandle());
        }
    }

    /**
     * 设置饼状图或标准圆形图中的起始角度。
     * @param startAngle 要设置的起始角度。
     */
    public void setStartAngle(double startAngle) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            m_lock.lock();
            ThemeGraphNative.jni_SetStartAngle(getHandle(), startAngle);
            m_lock.unlock();
        }
    }

    /**
     * 获取玫瑰图两个扇形间的角度。
     * @return 返回玫瑰图两个扇形间的角度。
     */
    public double getRoseAngle() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetRoseAngle(getHandle());
        }
    }

    /**
     * 设置玫瑰图两个扇形间的角度。
     * @param roseAngle 要设置的玫瑰图两个扇形间的角度。
     */
    public void setRoseAngle(double roseAngle) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (roseAngle < 0) {
            String enableInfo = InternalResource.loadString("value",
                    "ThemeGraph_RoseAngleShoudNotBeNegative",
                    "mapping_resources");
            throw new IllegalArgumentException(enableInfo);
        } else {
            m_lock.lock();
            ThemeGraphNative.jni_SetRoseAngle(getHandle(), roseAngle);
            m_lock.unlock();
        }
    }

    /**
     * 获取当前统计图是否顺时针旋转。
     * @return 是否顺时针旋转。
     */
    public boolean isFlowEnabled() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetIsFlowEnabled(getHandle());
        }
    }

    /**
     * 设置当前统计图是否顺时针旋转。
     * @param isFlowEnabled 是否顺时针旋转。
     */
    public void setFlowEnabled(boolean isFlowEnabled) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            m_lock.lock();
            ThemeGraphNative.jni_SetIsFlowEnabled(getHandle(), isFlowEnabled);
            m_lock.unlock();
        }
    }

    /**
     * 返回玫瑰图标签的引导线风格。
     * @return 返回玫瑰图标签的引导线风格。
     */
    public GeoStyle getLeaderLineStyle() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // The wrapper is created on first call and reused afterwards. If the native handle is
            // 0 the field stays null, null is returned, and the next call tries again.
            if(m_leaderLineStyle == null) {
                long styleHandle = ThemeGraphNative.
                        jni_GetLeaderLineStyle(this.getHandle());
                if(styleHandle != 0) {
                    m_leaderLineStyle = InternalGeoStyle.createInstance(styleHandle);
                }
            }
            return m_leaderLineStyle;
        }
    }

    /**
     *设置玫瑰图标签的引导线风格。
     * @param style 所要设置的风格。
     */
    public void setLeaderLineStyle(GeoStyle style) {
        if (this.getHandle() == 0) {
            String resourceString = InternalResource.loadString("setLeaderLineStyle(GeoStyle style)",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (style == null) {
            String string = InternalResource.loadString("style",
                    "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(string);
        } else if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0) {
            String str = InternalResource.loadString("style",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalArgumentException(str);
        } else {
            m_lock.lock();
            // The native setter receives the handle of style.clone(), not the caller's object. The
            // cached m_leaderLineStyle is not touched here.
            GeoStyle geoStyle = style.clone();
            long nativeStyleHandle = com.torrerio.data.InternalHandleDisposable.getHandle(geoStyle);
            ThemeGraphNative.jni_SetLeaderLineStyle(
                    this.getHandle(), nativeStyleHandle);
            // Passing the copy here keeps it reachable until after the native setter has used its
            // handle. setAxesTextStyle, setGraphTextStyle, add, insert and setItem follow the same
            // step.
            InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
            m_lock.unlock();
        }

    }

    /**
     * 返回是否显示引导线。
     * @return 是否显示引导线。
     */
    public boolean isLeaderLineDisplayed() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetIsLeaderLineDisplayed(this.getHandle());
        }
    }

    /**
     * 设置是否显示引导线。
     * @param isLeaderLineDisplayed  是否显示引导线。
     */
    public void setLeaderLineDisplayed(boolean isLeaderLineDisplayed) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            ThemeGraphNative.jni_SetIsLeaderLineDisplayed(this.getHandle(), isLeaderLineDisplayed);
        }
    }

    /**
     * 返回是否显示负值。
     * @return 是否显示负值。
     */
    public boolean isNegativeDisplayed() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetIsNegativeDisplayed(this.getHandle());
        }
    }

    /**
     * 设置是否显示负值。
     * @param isNegativeDisplayed 是否显示负值。
     */
    public void setNegativeDisplayed(boolean isNegativeDisplayed) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            m_lock.lock();
            ThemeGraphNative.jni_SetIsNegativeDisplayed(this.getHandle(), isNegativeDisplayed);
            m_lock.unlock();
        }
    }

    /**
     * 获取专题图中统计图表的坐标轴颜色。
     * @return 返回专题图中统计图表的坐标轴颜色。
     */
    public Color getAxesColor() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // The native int is read as packed ARGB with the alpha byte kept, because of the true
            // flag. setAxesColor writes Color.getRGB, which uses the same packing, so a color
            // round-trips including alpha.
            int axesColorValue = ThemeGraphNative.jni_GetAxesColor(getHandle());
            return new Color(axesColorValue, true);
        }
    }

    /**
     * 设置专题图中统计图表的坐标轴颜色。
     * @param axesColor 所要设置的坐标轴颜色。
     */
    public void setAxesColor(Color axesColor) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // getRGB packs alpha, red, green and blue into one int, for example opaque red becomes
            // 0xFFFF0000.
            ThemeGraphNative.jni_SetAxesColor(getHandle(), axesColor.getRGB());
        }
    }

    /**
     * 返回是否显示统计图的坐标轴。
     * @return 是否显示统计图的坐标轴。
     */
    public boolean isAxesDisplayed() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetIsAxesDisplayed(this.getHandle());
        }
    }

    /**
     * 设置是否显示统计图的坐标轴。
     * @param isAxesDisPlayed  是否显示统计图的坐标轴。
     */
    public void setAxesDisplayed(boolean isAxesDisPlayed) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            ThemeGraphNative.jni_SetIsAxesDisplayed(this.getHandle(), isAxesDisPlayed);
        }

    }

    /**
     * 获取统计图表坐标轴上的文本风格。
     * @return 返回坐标轴上的文本风格。
     */
    public TextStyle getAxesTextStyle() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }else{
            // On first creation the cached wrapper is set to a fixed size and BOTTOMRIGHT
            // alignment. Both setters act on the wrapper of the native style, so the theme's axis
            // text style carries these values once read.
            if(m_axesTextStyle == null) {
                long styleHandle = ThemeGraphNative.
                        jni_GetAxesTextStyle(
                                this.getHandle());
                if(styleHandle != 0) {
                    m_axesTextStyle = InternalTextStyle.
                            createInstance(styleHandle);
                    m_axesTextStyle.setSizeFixed(true);
                    m_axesTextStyle.setAlignment(TextAlignment.BOTTOMRIGHT);
                }
            }
             return m_axesTextStyle;
        }
    }

    /**
     * 设置统计图表坐标轴上的文本风格。
     * @param textStyle 所要设置的坐标轴上的文本风格。
     */
    public void setAxesTextStyle(TextStyle textStyle) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (textStyle == null) {
            String argument = InternalResource.loadString("textStyle",
                    "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        } else if(com.torrerio.data.InternalHandleDisposable.getHandle(textStyle)==0){
            String argument = InternalResource.loadString("textStyle",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        }
        else {
            // Alignment is forced to BOTTOMRIGHT on the object returned by clone(), not on the
            // argument, before its handle is passed to the native setter. Any alignment the caller
            // chose is replaced.
            TextStyle textStyleCopy = textStyle.clone();
            textStyleCopy.setAlignment(TextAlignment.BOTTOMRIGHT);
            long styleHandle = com.torrerio.data.InternalHandleDisposable.getHandle(textStyleCopy);
            ThemeGraphNative.jni_SetAxesTextStyle(
                    this.getHandle(), styleHandle);
            InternalHandleDisposable.makeSureNativeObjectLive(textStyleCopy);
        }
    }

    /**
     * 返回是否包含坐标轴上的文本。
     * @return 是否包含坐标轴上的文本。
     */
    public boolean isAxesTextDisplayed() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // Reports true if either axis carries text. X-only, Y-only and both-on all return
            // true, and false is returned only when both flags are off.
            return ThemeGraphNative.jni_IsShowYAxesText(this.getHandle()) || ThemeGraphNative.jni_IsShowXAxesText(this.getHandle());
        }
    }

    /**
     * 设置是否包含坐标轴上的文本。
     * @param isShowAxesText 是否包含坐标轴上的文本。
     */
    public void setAxesTextDisplayed(boolean isShowAxesText) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // Both axes follow the flag unless the current mode is YAXES. For example, with Y text
            // on, X text off and axes shown, setAxesTextDisplayed(true) keeps X off. From any
            // other state true turns both on, and false always turns both off.
            boolean showXAxes = isShowAxesText;
            boolean showYAxes = isShowAxesText;
            if (isShowAxesText && this.getAxesTextDisplayMode().equals(GraphAxesTextDisplayMode.YAXES)) {
                showXAxes = false;
                showYAxes = true;
            }
            ThemeGraphNative.jni_SetShowYAxesText(this.getHandle(), showYAxes);
            ThemeGraphNative.jni_SetShowXAxesText(this.getHandle(), showXAxes);
        }
    }

    /**
     * 返回是否显示坐标轴对应的网格。
     * @return 是否显示坐标轴对应的网格。
     */
    public boolean isAxesGridDisplayed() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetIsAxesGridDisplayed(this.getHandle());
        }
    }

    /**
     * 设置是否显示坐标轴对应的网格。
     * @param  isShowAxesGrid 是否显示坐标轴对应的网格。
     */
    public void setAxesGridDisplayed(boolean isShowAxesGrid) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            ThemeGraphNative.jni_SetIsAxesGridDisplayed(this.getHandle(), isShowAxesGrid);
        }
    }

    /**
     * 获取统计图表上文字标签的风格。
     * @return 返回统计图表上文字标签的风格。
     */
    public TextStyle getGraphTextStyle() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }
        else{
            // Lazy cache like the other two styles, but with no size or alignment applied on
            // creation.
            if(m_graphTextStyle == null) {
                long styleHandle = ThemeGraphNative.
                        jni_GetGraphTextStyle(
                                this.getHandle());
                if(styleHandle != 0) {
                    m_graphTextStyle = InternalTextStyle.
                            createInstance(styleHandle);
                }
            }
            return m_graphTextStyle;

        }

    }

    /**
     * 设置统计图表上文字标签的风格。
     * @param textStyle  所要设置的统计图表上文字标签的风格。
     */
    public void setGraphTextStyle(TextStyle textStyle) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (textStyle == null) {
            String argument = InternalResource.loadString("textStyle",
                    "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        } else if(com.torrerio.data.InternalHandleDisposable.getHandle(textStyle)==0){
            String argument = InternalResource.loadString("textStyle",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalArgumentException(argument);
        }
        else {
            // The handle is taken from the clone, and the clone is kept reachable until after the
            // native setter has used it.
            TextStyle textStyleCopy = textStyle.clone();
            long styleHandle = InternalHandle.getHandle(textStyleCopy);
            ThemeGraphNative.jni_SetGraphTextStyle(
                    this.getHandle(), styleHandle);
            InternalHandleDisposable.makeSureNativeObjectLive(textStyleCopy);
        }
    }

    /**
     * 获取统计图表上标签的文字格式。
     * @return 统计图表上标签的文字格式。
     */
    public ThemeGraphTextFormat getGraphTextFormat() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            int themeGraphTextFormatValue = ThemeGraphNative.jni_GetGraphTextFormat(
                    this.getHandle());
            return (ThemeGraphTextFormat)InternalEnum.parseUGCValue(ThemeGraphTextFormat.class, themeGraphTextFormatValue);
        }
    }

    /**
     * 设置统计图表上标签的文字格式。
     * @param themeGraphTextFormat 所要设置的统计图表上标签的文字格式。
     */
    public void setGraphTextFormat(ThemeGraphTextFormat themeGraphTextFormat) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else if (themeGraphTextFormat == null) {
            String message = InternalResource.loadString("themeGraphTextFormat",
                    "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        } else {
            // The enum is converted to its native integer code. getGraphTextFormat maps it back
            // with parseUGCValue.
            int themeGraphTextFormatValue = InternalEnum.getUGCValue(themeGraphTextFormat);
            ThemeGraphNative.jni_SetGraphTextFormat(
                    this.getHandle(), themeGraphTextFormatValue);
        }
    }

    /**
     * 获取是否显示统计图表上的标签文字。
     * @return  是否显示统计图表上的标签文字。
     */
    public boolean isGraphTextDisplayed(){
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                       "Handle_ObjectHasBeenDisposed",
                       "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_GetIsGraphTextDisplayed(this.getHandle());
        }
    }

    /**
     * 设置是否显示统计图表上的标签文字。
     * @param isGraphTextVisible 是否显示统计图表上的标签文字。
     */
    public void setGraphTextDisplayed(boolean isGraphTextVisible){
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            ThemeGraphNative.jni_SetIsGraphTextDisplayed(
                    this.getHandle(), isGraphTextVisible);
        }
    }

    /**
     * 返回地图显示时图表偏移量是否固定。
     * 该属性用于控制图表的偏移是否由图表的大小决定。
     * @return 地图显示时图表偏移量是否固定。
     */
    public boolean isOffsetFixed()
    {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("IsOffsetFixed()",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            return ThemeGraphNative.jni_isOffsetFixed(this.getHandle());
        }
    }

    /**
     * 设置地图显示时图表偏移量是否固定。
     * 该属性用于控制图表的偏移是否由图表的大小决定。
     * @param isOffsetFollowGraphSizeEnabled 地图显示时图表偏移量是否固定。
     */
    public void setOffsetFixed(boolean isOffsetFollowGraphSizeEnabled)
    {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("SetOffsetFixed(boolean value)",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else{
            ThemeGraphNative.jni_setOffsetFixed(getHandle(),isOffsetFollowGraphSizeEnabled);
        }
    }

    /**
     * 返回地图显示时图表的最小的大小，单位：MapControl。
     * @return 返回地图显示时图表的最小的大小。
     */
    public double getMinGraphSize(){
       if(getHandle() == 0){
           String resourceString = InternalResource.loadString("",
                   "Handle_ObjectHasBeenDisposed",
                   "mapping_resources");
           throw new IllegalStateException(resourceString);
       }else{
           return ThemeGraphNative.jni_GetMinGraphSize(getHandle());
       }
    }

    /**
     * 设置地图显示时图表的最小的大小，单位：MapControl。
     * @param minGraphSize  设置地图显示时图表的最小的大小。
     */
    public void setMinGraphSize(double minGraphSize){
        if(getHandle() == 0){
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }else if(minGraphSize<=0){
            String resourceString = InternalResource.loadString("value",
                    "ThemeGraph_TheArgumentOfMinGraphSizeShouldBePositive",
                    "mapping_resources");
            throw new IllegalArgumentException(resourceString);
        }else{
            ThemeGraphNative.jni_SetMinGraphSize(getHandle(),minGraphSize);
        }
    }

    /**
     * 返回地图显示时图表最大的大小，单位：MapControl。
     * @return 地图显示时图表最大的大小。
     */
    public double getMaxGraphSize(){
        if(getHandle() == 0){
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }else{
            return ThemeGraphNative.jni_GetMaxGraphSize(getHandle());
        }
    }

    /**
     * 设置地图显示时图表最大的大小，单位：MapControl。
     * @param maxGraphSize 地图显示时图表最大的大小。
     */
    public void setMaxGraphSize(double maxGraphSize){
        if(getHandle() == 0){
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }else if(maxGraphSize<=0){
            String resourceString = InternalResource.loadString("value",
                    "ThemeGraph_TheArgumentOfMaxGraphSizeShouldBePositive",
                    "mapping_resources");
            throw new IllegalArgumentException(resourceString);
        }else{
            ThemeGraphNative.jni_SetMaxGraphSize(getHandle(),maxGraphSize);
        }
    }

    /**
     * 获得控制地图显示时图表大小的自定义表达式。
     * @return 返回控制地图显示时图表大小的自定义表达式。
     */
    public String getCustomGraphSizeExpression(){
        if(getHandle() == 0){
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }else{
            return ThemeGraphNative.jni_GetCustomGraphSizeExpression(getHandle());
        }

    }

    /**
     * 设置控制地图显示时图表大小的自定义表达式。
     * @param  customExpression  所要设置的控制地图显示时图表大小的自定义表达式。
     */
    public void setCustomGraphSizeExpression(String customExpression){
        if(getHandle() == 0){
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }

        // Null is rejected, but an empty or blank expression passes the check and is forwarded as
        // is.
        if(customExpression == null){
            String resourceString = InternalResource.loadString("",
                    "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(resourceString);
        }

        ThemeGraphNative.jni_SetCustomGraphSizeExpression(getHandle(),customExpression);
    }

    /**
     * 返回绘制图表的分级方式。
     * @return 绘制图表的分级方式。
     */
    public GraduatedMode getGraduatedMode(){
        if(getHandle() == 0){
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }else{
            return (GraduatedMode)InternalEnum.parseUGCValue(GraduatedMode.class, ThemeGraphNative.jni_GetGraduatedMode(getHandle()));
        }
    }

    /**
     * 设置绘制图表的分级方式。
     * @param graduatedMode 所要设置的绘制图表的分级方式。
     */
    public void setGraduatedMode(GraduatedMode graduatedMode){
        if(getHandle() == 0){
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }

        if(graduatedMode == null){
            String resourceString = InternalResource.loadString("value",
                    "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(resourceString);
        }

        // Lock taken after both argument checks, so an invalid call throws without holding it.
        m_lock.lock();

        int graduateModeValue = InternalEnum.getUGCValue(graduatedMode);

        ThemeGraphNative.jni_SetGraduateMode(getHandle(),graduateModeValue);

        m_lock.unlock();
    }

    /**
     * 返回统计图表是否避免压盖。
     * @return 统计图表是否避免压盖。
     */
    public boolean isOverlapAvoided()
    {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("isOverlapAvoided()",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else{
            return ThemeGraphNative.jni_GetOverlapAvoided(getHandle());
        }
    }

    /**
     * 设置统计图表是否避免压盖。
     * @param isOverlapAvoided  统计图表是否避免压盖。
     */
    public void setOverlapAvoided(boolean isOverlapAvoided){
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("setOverlapAvoided(boolean value)",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else{
            ThemeGraphNative.jni_SetOverlapAvoided(getHandle(), isOverlapAvoided);
        }
    }

    /**
     * 返回用于绘制图表的内存数据键值集合。
     * @return 返回用于绘制图表的内存数据键值集合。
     */
    public int[] getMemoryKeys()
    {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("getMemoryKeys()",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else{
            // The returned array's length is what add, insert and setItem compare each item's
            // memory double values against.
            return ThemeGraphNative.jni_GetMemoryKeys(this.getHandle());
        }

    }

    /**
     * 设置用于绘制图表的内存数据键值集合。
     * @param  memoryKeys 用于绘制图表的内存数据键值集合。
     */
    public void setMemoryKeys(int[] memoryKeys)
    {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("setMemoryKeys(int[] keys)",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else{
            // The array is passed as given. Items added afterwards must carry as many double
            // values as this array has keys.
            ThemeGraphNative.jni_SetMemoryKeys(this.getHandle(),memoryKeys);
        }
    }

    /**
     *添加指定的专题图子项对象。
     * @param item 指定要添加的专题图子项对象。
     * @return 返回添加进去的专题子项对象的索引。
     */
    public int add(ThemeGraphItem item) {
        // Appends a copy of the item and returns its native index, or -1 when the native add
        // fails. On -1 the wrapper list, styles and extremes are left unchanged.
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            if (item != null) {
                // The same per-key value count check as setItem. It runs before the lock, so a
                // mismatched item never reaches native code.
                if(item.getMemoryDoubleValues().length != this.getMemoryKeys().length) {
                    String resString = InternalResource.loadString("item", "ThemeGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys", "mapping_resources");
                    throw new IllegalArgumentException(resString);
                }
                int index = -1;
                try {
                    m_lock.lock();
                    ThemeGraphItem graphItem = new ThemeGraphItem(item);
                    long nativeItemHandle = com.torrerio.data.InternalHandleDisposable.getHandle(graphItem);
                    // The native call returns the index it stored the copy at, and that index is
                    // used to fetch the stored item's handle for the new wrapper.
                    index = ThemeGraphNative.jni_Add(this.getHandle(), nativeItemHandle);
                    // 结果不为 -1，说明向 C++ 层添加子项成功
                    if (index != -1) {
                        long handle = ThemeGraphNative.jni_GetItem(this.getHandle(), index);
                        ThemeGraphItem newItem = new ThemeGraphItem(handle, this);
                        m_graphItems.add(newItem);
                        // The new wrapper is appended before refreshGraphItemAndStyle runs. That
                        // method calls getItem for every native index, which would otherwise reach
                        // past the end of the wrapper list for the new last index.
                        this.refreshGraphItemAndStyle();
                        this.calculateExtremum();
                    }
                    InternalHandleDisposable.makeSureNativeObjectLive(graphItem);
                } finally {
                    m_lock.unlock();
                }
                return index;
            } else {
                String resourceString = InternalResource.loadString("item",
                        "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(resourceString);
            }
        }
    }

    /**
     * 将指定的专题图子项对象插入到专题图中的指定索引处。
     * @param index 指定要插入子项的基于从零开始的索引。
     * @param item 要插入的专题图子项对象。
     * @return 返回是否将专题图子项插入到指定索引处成功。
     */
    public boolean insert(int index, ThemeGraphItem item) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // Unlike setItem, index == count is allowed and means append. With 3 items, valid
            // indexes are 0 to 3 and 4 throws.
            int count = this.getCount();
            boolean result ;
            if (index >= 0 && index <= count) {
                if (item != null) {
                    if(item.getMemoryDoubleValues().length != this.getMemoryKeys().length) {
                        String resString = InternalResource.loadString("item", "ThemeGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys", "mapping_resources");
                        throw new IllegalArgumentException(resString);
                    }
                    result = false;
                    try {
                        m_lock.lock();
                        ThemeGraphItem graphItem = new ThemeGraphItem(item);
                        long nativeItemHandle = com.torrerio.data.InternalHandleDisposable.getHandle(graphItem);
                        // Appending uses jni_Add. With 3 items and index 3, success means jni_Add
                        // returned 3. Any other return leaves result false and the wrapper list
                        // unchanged.
                        if (index == count) {
                            int jniResultIndex = ThemeGraphNative.jni_Add(this.getHandle(), nativeItemHandle);
                            // 返回的索引等于原子项个数，说明添加到末尾成功
                            if (jniResultIndex == count) {
                                result = true;
                                long newHandle = ThemeGraphNative.jni_GetItem(
                                        this.getHandle(), index);
                                ThemeGraphItem newItem = new ThemeGraphItem(newHandle,this);
                                m_graphItems.add(newItem);
                                this.refreshGraphItemAndStyle();
                                this.calculateExtremum();
                            }
                        } else {
                            // Inserting inside the list uses jni_Insert, and success requires the
                            // returned index to equal the requested one. For example, inserting at
                            // 1 must return 1.
                            int jniResultIndex = ThemeGraphNative.jni_Insert(this.getHandle(), index, nativeItemHandle);
                            if (jniResultIndex == index) {
                                result = true;
                                long newHandle = ThemeGraphNative.jni_GetItem(
                                        this.getHandle(), index);
                                ThemeGraphItem newItem = new ThemeGraphItem(newHandle,this);
                                // Inserting at the same position as the native list keeps the two
                                // aligned. In [A,B,C], inserting X at 1 yields [A,X,B,C] on both
                                // sides before the styles are refreshed.
                                m_graphItems.add(index,newItem);
                                this.refreshGraphItemAndStyle();
                                this.calculateExtremum();
                            }
                        }
                        InternalHandleDisposable.makeSureNativeObjectLive(graphItem);
                    } finally {
                        m_lock.unlock();
                    }
                } else {
                    String resourceString = InternalResource.loadString("item",
                            "Global_ArgumentNull",
                            "mapping_resources");
                    throw new IllegalArgumentException(resourceString);
                }
            } else {
                String resourceString = InternalResource.loadString("index",
                        "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IllegalArgumentException(resourceString);
            }
            return result;
        }
    }

    /**
     * 交换指定索引处的两个子项。
     * @param index1  要交换的第一个子项的基于从零开始的索引。
     * @param index2  要交换的第二个子项的基于从零开始的索引。
     * @return 是否交换成功。
     */
    public boolean exchangeItem(int index1, int index2) {
        // Both indexes must lie in 0 to count-1. index1 is checked first, so when both are bad the
        // message names index1.
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            boolean result;
            int count = this.getCount();
            if (index1 >= 0 && index1 < count) {
                if (index2 >= 0 && index2 < count) {
                    try{
                        m_lock.lock();
                        result = ThemeGraphNative.jni_ExchangeItem(this.getHandle(), index1, index2);
                        if (result) {
                            // The old wrappers are captured before their slots are overwritten so
                            // their handles can be cleared afterwards.
                            ThemeGraphItem item1 = (ThemeGraphItem)m_graphItems.get(index1);
                            ThemeGraphItem item2 = (ThemeGraphItem)m_graphItems.get(index2);

                            // Fresh wrappers are built from the native handles now at each
                            // position. For example, swapping 0 and 2 in [A,B,C] gives [C,B,A],
                            // and slots 0 and 2 get new wrappers for C and A.
                            long handle1 = ThemeGraphNative.jni_GetItem(this.getHandle(), index1);
                            ThemeGraphItem newItem1 = new ThemeGraphItem(handle1,this);
                            m_graphItems.set(index1,newItem1);

                            long handle2 = ThemeGraphNative.jni_GetItem(this.getHandle(), index2);
                            ThemeGraphItem newItem2 = new ThemeGraphItem(handle2,this);
                            m_graphItems.set(index2,newItem2);

                            // The replaced wrappers have their handles cleared. A caller still
                            // holding an item from before the swap must fetch it again with
                            // getItem.
                            item1.clearHandle();
                            item2.clearHandle();

                            this.calculateExtremum();
                        }
                    } finally {
                        m_lock.unlock();
                    }
                } else {
                    String resourceString = InternalResource.loadString("index2",
                            "Global_IndexOutOfBounds",
                            "mapping_resources");
                    throw new IllegalArgumentException(resourceString);
                }
            } else {
                String resourceString = InternalResource.loadString("index1",
                        "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IllegalArgumentException(resourceString);
            }
            return result;
        }
    }

    /**
     * 搜索指定的专题图子项的字符串，并返回专题图子项表达式字符串中第一个匹配项的索引。
     * @param graphExpression 专题图子项表达式。
     * @return 返回专题图子项表达式字符串中第一个匹配项的索引。
     */
    public int indexOf(String graphExpression) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            int index = -1;
            // A null, empty or whitespace-only expression returns -1 without calling native code.
            // For example, "  " gives -1.
            if (graphExpression != null && graphExpression.trim().length() != 0) {
                index = ThemeGraphNative.jni_IndexOf(this.getHandle(), graphExpression);
            }
            return index;
        }
    }

    /**
     * 将指定索引处的专题图子项从专题图中移除。
     * @param index 要移除的专题子项的基于从零开始的索引。
     * @return 是否移除成功。
     */
    public boolean remove(int index) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            boolean remove;
            // Remove runs only on an in-range index. A failed native remove returns false and
            // leaves the wrappers untouched.
            if (index >= 0 && index < this.getCount() ) {
                try{
                    m_lock.lock();
                    remove= ThemeGraphNative.jni_RemoveAt(this.getHandle(), index);
                    if (remove) {
                        // The wrapper at the index has its handle cleared and is dropped from the
                        // list before refreshGraphItemAndStyle runs, so the list length matches
                        // the reduced native count that the refresh walks.
                        ThemeGraphItem item = (ThemeGraphItem)m_graphItems.get(index);
                        item.clearHandle();
                        m_graphItems.remove(index);
                        this.refreshGraphItemAndStyle();
                        this.calculateExtremum();
                    }
                } finally {
                    m_lock.unlock();
                }
            } else {
                String resourceString = InternalResource.loadString("index",
                        "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IllegalArgumentException(resourceString);
            }
            return remove;
        }
    }

    /**
     * 移除专题图中的所有子项。
     */
    public void clear() {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            try{
                m_lock.lock();
                // The native list is emptied first, and then every wrapper has its handle cleared
                // and the Java list is emptied.
                ThemeGraphNative.jni_Clear(this.getHandle());
                if(m_graphItems != null) {
                    clearGraphItemsList();
                }
            } finally {
                m_lock.unlock();
            }
            // The extremes are recomputed after the lock is released, and only when the theme's
            // layer has a dataset.
            this.calculateExtremum();
        }
    }

    /**
     * 返回一个表示当前对象的字符串。
     * @return 返回一个表示当前对象的字符串。
     */
    @Override
    public String toString() {
        if (getHandle() == 0L) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else {
            // Produces one line such as {AxesColor = {...},AxesTextStyle = ...,BarWidth =
            // ...,...,StartAngle = ...} ending in a newline. Each value comes from its public
            // getter, and each getter checks the handle again.
            StringBuffer buffer = new StringBuffer();
            buffer.append("{AxesColor = {");
            buffer.append(this.getAxesColor().toString());
            buffer.append("},");
            buffer.append("AxesTextStyle = ");
            buffer.append(this.getAxesTextStyle().toString());
            buffer.append(",");
            buffer.append("BarWidth = ");
            buffer.append(this.getBarWidth());
            buffer.append(",");
            buffer.append("Count = ");
            buffer.append(this.getCount());
            buffer.append(",");
            buffer.append("GraduatedMode = ");
            buffer.append(this.getGraduatedMode());
            buffer.append(",");
            buffer.append("GraphTextFormat = ");
            buffer.append(this.getGraphTextFormat().name());
            buffer.append(",");
            buffer.append("GraphType = ");
            buffer.append(this.getGraphType());
            buffer.append(",");
            buffer.append("IsAxesDisplayed = ");
            buffer.append(this.isAxesDisplayed());
            buffer.append(",");
            buffer.append("IsAxesGridDisplayed = ");
            buffer.append(this.isAxesGridDisplayed());
            buffer.append(",");
            buffer.append("IsAxesTextDisplayed = ");
            buffer.append(this.isAxesTextDisplayed());
            buffer.append(",");
            buffer.append("IsFlowEnabled = ");
            buffer.append(this.isFlowEnabled());
            buffer.append(",");
            buffer.append("IsGraphSIzeFixed = ");
            buffer.append(this.isGraphSizeFixed());
            buffer.append(",");
            buffer.append("IsGraphTextDisplayed = ");
            buffer.append(this.isGraphTextDisplayed());
            buffer.append(",");
            buffer.append("IsLeaderLineDisplayed = ");
            buffer.append(this.isLeaderLineDisplayed());
            buffer.append(",");
            buffer.append("IsNegativeDisplayed = ");
            buffer.append(this.isNegativeDisplayed());
            buffer.append(",");
            buffer.append("MaxGraphSize = ");
            buffer.append(this.getMaxGraphSize());
            buffer.append(",");
            buffer.append("MinGraphSize = ");
            buffer.append(this.getMinGraphSize());
            buffer.append(",");
            buffer.append("OffsetX = ");
            buffer.append(this.getOffsetX());
            buffer.append(",");
            buffer.append("OffsetY = ");
            buffer.append(this.getOffsetY());
            buffer.append(",");
            buffer.append("RoseAngle = ");
            buffer.append(this.getRoseAngle());
            buffer.append(",");
            buffer.append("StartAngle = ");
            buffer.append(this.getStartAngle());
            buffer.append("}\n");
            return buffer.toString();
        }

    }

    /**
     * 设置图表坐标轴上文本所在的坐标轴
     * @param displayMode   图表坐标轴上文本所在坐标轴种类
     */
    public void setAxesTextDisplayMode(GraphAxesTextDisplayMode displayMode) {
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("setGraphAxesTextDisplayMode(GraphAxesTextDisplayMode mode)",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        } else{
            // Each case sets both axis text flags. Value 0 turns both off, 2 shows Y only, and 3
            // shows both. Any other value matches no case and changes nothing, and the
            // axes-displayed flag is never touched.
            switch (displayMode.value()){
                case  0:{
                    ThemeGraphNative.jni_SetShowXAxesText(getHandle(), false);
                    ThemeGraphNative.jni_SetShowYAxesText(getHandle(), false);
                    break;
                }case 2:{
                    ThemeGraphNative.jni_SetShowXAxesText(getHandle(), false);
                    ThemeGraphNative.jni_SetShowYAxesText(getHandle(), true);
                    break;
                }case 3:{
                    ThemeGraphNative.jni_SetShowXAxesText(getHandle(), true);
                    ThemeGraphNative.jni_SetShowYAxesText(getHandle(), true);
                    break;
                }
            }
        }

    }

    /**
     * 返回图表坐标轴上文本所在的坐标轴，坐标轴不显示时返回 NONE。
     * @return 图表坐标轴上文本所在坐标轴种类
     */
    public GraphAxesTextDisplayMode getAxesTextDisplayMode() {
        if (getHandle() == 0) {
            String str = InternalResource.loadString(
                    "getGraphAxesTextDisplayMode()",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(str);
        } else {
            // NONE unless axes are displayed and Y text is on. Then X text on gives ALL, otherwise
            // YAXES. With axes hidden, NONE is returned even if both text flags are set, and
            // X-only text also gives NONE.
            GraphAxesTextDisplayMode returnVal = GraphAxesTextDisplayMode.NONE;
            if (isAxesDisplayed() && ThemeGraphNative.jni_IsShowYAxesText(this.getHandle())) {
                returnVal = GraphAxesTextDisplayMode.YAXES;
                if (ThemeGraphNative.jni_IsShowXAxesText(getHandle())) {
                    returnVal = GraphAxesTextDisplayMode.ALL;
                }
            }
            return returnVal;
        }
    }

    /**
     * 销毁当前 Theme 对象。
     */
    public void dispose() {
        // Only themes created as disposable may be disposed, and a wrapper built with isDisposable
        // false throws. After the first dispose the handle is 0, so a second call does nothing
        // while other methods throw IllegalStateException.
        if (!getIsDisposable()) {
            String str = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
            throw new UnsupportedOperationException(str);
        } else {
            if (getHandle() != 0L) {
                ThemeGraphNative.jni_Delete(getHandle());
                clearHandle();
            }
        }
    }

    /*
    * 返回是否在所有方向上避免重叠
    * */
    @Deprecated
    public boolean IsAllDirectionsOverlapedAvoided(){
        // Kept as a deprecated alias with the older spelling, and it delegates to the correctly
        // spelled method.
        return this.isAllDirectionsOverlappedAvoided();
    }

    public boolean isAllDirectionsOverlappedAvoided(){
        if(this.getHandle() == 0){
            String str = InternalResource.loadString(
                    "toString()",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(str);
        }
        // Read without taking the lock. The matching setter takes it.
        boolean flag = ThemeGraphNative.jni_IsAllDirectionOverlap(this.getHandle());

        return  flag;

    }

    /*
    * 设置是否在所有方向上避免重叠
    * */

    @Deprecated
    public void setAllDirectionsOverlapedAvoided(boolean value){
        // Deprecated alias, and delegates to setAllDirectionsOverlappedAvoided.
        this.setAllDirectionsOverlappedAvoided(value);
    }

    public void setAllDirectionsOverlappedAvoided(boolean value){
        if(this.getHandle() == 0){
            String str = InternalResource.loadString(
                    "toString()",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(str);
        }
        m_lock.lock();
        ThemeGraphNative.jni_SetAllDirectionOverlaped(getHandle(), value);
        m_lock.unlock();

    }

    /**
     * Reloads the theme from XML under the lock. On success the Java-side caches are
     * resynchronized with the native object, and on failure they are left as they were.
     */
    @Override
    public boolean fromXML(String xml) {
        boolean result = false;
        try {
            m_lock.lock();
            result = super.fromXML(xml);
            // The cached style wrappers are released and nulled, so each getter fetches the native
            // style again after the load.
            if(result){
                if(m_leaderLineStyle != null){
                    InternalGeoStyle.clearHandle(m_leaderLineStyle);
                    m_leaderLineStyle = null;
                }
                if(m_axesTextStyle != null){
                    InternalTextStyle.clearHandle(m_axesTextStyle);
                    m_axesTextStyle = null;
                }
                if (m_graphTextStyle != null) {
                    InternalTextStyle.clearHandle(m_graphTextStyle);
                    m_graphTextStyle = null;
                }
                // The wrapper list is rebuilt from scratch because the load may have changed the
                // number or identity of native items.
                this.refreshGraphItemsList();
            }
        }finally {
            m_lock.unlock();
        }
        return result;
    }

    /**
     * Releases every Java-side wrapper tied to native memory and then zeroes the handle. dispose
     * calls this right after deleting the native object.
     */
    @Override
    protected void clearHandle(){
        if(m_graphItems != null) {
            clearGraphItemsList();
            m_graphItems = null;
        }
        if(m_leaderLineStyle != null){
            InternalGeoStyle.clearHandle(m_leaderLineStyle);
            m_leaderLineStyle = null;
        }
        if(m_axesTextStyle != null){
            InternalTextStyle.clearHandle(m_axesTextStyle);
            m_axesTextStyle = null;
        }
        if (m_graphTextStyle != null) {
            InternalTextStyle.clearHandle(m_graphTextStyle);
            m_graphTextStyle = null;
        }
        // Once the handle is 0, every public method's handle check throws IllegalStateException.
        setHandle(0);
    }

    /**
     * Returns the field itself and not a copy, so a caller sees and can alter the live wrapper
     * list. The copy constructor reads its size.
     */
    ArrayList getGraphItemsList() {
        if (this.getHandle() == 0) {
            String resourceString = InternalResource.loadString("getGraphItemsList()",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }
        return m_graphItems;
    }


    /**
     * 子项集合相关函数
     */

    private void clearGraphItemsList() {
        // Each wrapper's handle is cleared before the list is emptied, so wrappers held elsewhere
        // no longer keep their old handle. Callers must ensure the list is non-null.
        int length = m_graphItems.size();
        for(int i = 0;i < length; i ++){
            ThemeGraphItem item = (ThemeGraphItem)m_graphItems.get(i);
            item.clearHandle();
        }
        m_graphItems.clear();
    }

    /**
     * Discards all current wrappers and builds one per native item, in native order, from a single
     * jni_GetItemHandles call.
     */
    private void refreshGraphItemsList() {
        if(m_graphItems != null) {
            clearGraphItemsList();
        }
        int count = this.getCount();
        long[] handel = new long[count];
        ThemeGraphNative.jni_GetItemHandles(this.getHandle(),
                handel);
        for (int i = 0; i < count; i++) {
            long handle = handel[i];
            ThemeGraphItem graphItem = new ThemeGraphItem(handle,this);
            m_graphItems.add(graphItem);
        }
    }

    /**
     * Rebinds existing wrappers in place instead of replacing them. Item and style handles come
     * back in two parallel arrays indexed like the items. The wrapper list must already have one
     * entry per native item, which is why add, insert and remove adjust it first.
     */
    private void refreshGraphItemAndStyle() {
        int count = this.getCount();
        long[] graphItemHandles = new long[count];
        long[] styleHandels = new long[count];
        ThemeGraphNative.jni_GetItemAndStyleHandles(
                getHandle(), graphItemHandles, styleHandels);

        for (int i = 0; i < count; i++) {
            long itemHandle = graphItemHandles[i];
            long styleHandle = styleHandels[i];
            // getItem returns the cached wrapper for the index, so callers holding that wrapper
            // see the refreshed handles.
            ThemeGraphItem item = this.getItem(i);
            item.refreshItemAndStyle(itemHandle, styleHandle);
        }
    }

    /**
     * 重新设置自动计算统计字段的最大值和最小值
     */

    public void calculateExtremum(){
        // Uses the dataset of the theme's layer and does nothing when there is no layer or it has
        // no dataset.
        if(null != m_layer && m_layer.getDataset()!= null){
            calculateExtremum(m_layer.getDataset());
        }
    }

    /**
     * Skips a null dataset and one whose handle is 0. Otherwise the native side computes the
     * extremes for this theme from that dataset.
     */
    public void calculateExtremum(Dataset dataset){

        if(dataset!=null){
            long datasetHandle = InternalHandle.getHandle(dataset);
            if(datasetHandle!=0){
                ThemeGraphNative.
                        jni_CalculateExtremum(this.getHandle(),datasetHandle);
            }
        }
    }

    /**
     * 设置单值统计专题图如何确定统计字段的最大值，与除当前图层数据集
     * 以外的数据集是否参与计算最大值。
     * @param enable 设置单值统计专题图如何确定统计字段的最大值。
     */
    public void setGlobalMaxValueEnabled(boolean enable){
        // No lock is taken, and the flag is written directly to the native theme.
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }
        ThemeGraphNative.jni_SetGlobalMaxValueEnabled(this.getHandle(), enable);
    }

    /**
     * 返回单值统计专题图如何确定统计字段的最大值，与除当前图层数据集
     * 以外的数据集是否参与计算最大值。
     * @return 单值统计专题图如何确定统计字段的最大值
     */
    public boolean isGlobalMaxValueEnabled(){
        // Read straight from the native theme, with no caching on the Java side.
        if (getHandle() == 0) {
            String resourceString = InternalResource.loadString("",
                    "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(resourceString);
        }
        return ThemeGraphNative.jni_IsGlobalMaxValueEnabled(this.getHandle());
    }

}
