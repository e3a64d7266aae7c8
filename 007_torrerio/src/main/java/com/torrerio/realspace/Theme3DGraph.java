/*
 * Wraps a native 3D statistical chart theme, held through a handle, so that Java code can read and
 * change its chart type, sizes, angles, label text, graduated mode and its list of chart items.
 * Most public methods first reject a zero handle and then pass the call to Theme3DGraphNative,
 * turning enums into and out of native integers through InternalEnum. Alongside the native item
 * array the class keeps m_graph3DItems, a Java list of Theme3DGraphItem wrappers that is rebuilt
 * from native item handles after each add, insert, remove, exchange, setItem, clear or XML load.
 * Changes to items are followed by refreshGraphItemAndStyle and calculateExtremum, and the text
 * style wrapper is created lazily and cached in m_graphTextStyle.
 */
package com.torrerio.realspace;

import com.torrerio.data.Dataset;
import com.torrerio.data.TextStyle;

import java.util.ArrayList;

/**
 * <p>
 * Theme3DGraph类用来设置三维统计专题图。
 * </p>
 * <p>
 * 三维统计专题图的类型由Theme3DGraphType指定，例如三维柱状图。
 * </P>
 */
public class Theme3DGraph extends Theme3D {
    /**
     * Cached wrapper over the native text style. It stays null until getGraph3DTextStyle finds a
     * nonzero native handle, its handle is released by clearHandle, and fromXML releases it and
     * resets it to null.
     */
    private TextStyle m_graphTextStyle = null;
    // 三维图表中的每个专题图符号列表
    private ArrayList m_graph3DItems;

    /**
     * 构造函数
     */
    public Theme3DGraph() {
        // Creates a fresh native object that this wrapper owns (disposable is true). The handle
        // must be set before setGraph3DType, because that method throws on a zero handle.
        setHandle(Theme3DGraphNative.jni_new(), true);
        setGraph3DType(Theme3DGraphType.BAR);
        // The wrapper list starts empty here, so it matches the native item count only while the
        // new native object holds no items.
        m_graph3DItems = new ArrayList();
    }

    /**
     * 构造函数 该构造函数克隆传入的theme3DGraph对象。如果传入的theme3DGraph为null，将抛出异常。
     *
     * @param theme3DGraph 三维图形专题图。
     */
    public Theme3DGraph(Theme3DGraph theme3DGraph) {
        // A null source is rejected before its handle is read, and a disposed source (handle 0) is
        // rejected next, so jni_clone only ever receives a live handle.
        if (theme3DGraph == null) {
            String message = InternalResource.loadString("theme3DGraph", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(message);
        }
        long handle = theme3DGraph.getHandle();
        if (handle == 0) {
            String message = InternalResource.loadString("theme3DGraph", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalArgumentException(message);
        }
        setHandle(Theme3DGraphNative.jni_clone(handle), true);
        m_graph3DItems = new ArrayList();

        // The item count is taken from the source's Java list, not from the clone's native count.
        // The handles themselves are read from the clone, so the new wrappers point into the
        // clone's items and not the source's.
        int count = theme3DGraph.getGraphItemsList().size();
        // jni_getItemHandles fills this array in place, so it must be sized to the item count
        // before the call.
        long[] itemHandles = new long[count];
        long handle0 = getHandle();
        Theme3DGraphNative.jni_getItemHandles(handle0, itemHandles);
        Theme3DGraphItem graphItem;
        for (int i = 0; i < count; i++) {
            long itemHandle = itemHandles[i];
            // Each wrapper is built around a native item handle and given this graph as its owner.
            graphItem = new Theme3DGraphItem(itemHandle, this);
            m_graph3DItems.add(graphItem);
        }
    }

    /**
     * Wraps an existing native handle, for example one that belongs to a layer. isDisposable
     * decides whether dispose may delete it, and the wrapper list is filled from the native item
     * count right away.
     */
    Theme3DGraph(long handle, Layer3DDataset layer3DDataset, boolean isDisposable) {
        setHandle(handle, isDisposable);

        m_graph3DItems = new ArrayList();

        // Unlike the copy constructor, this count comes from the native object itself.
        int count = getCount();
        long[] itemHandles = new long[count];
        long handle0 = getHandle();
        Theme3DGraphNative.jni_getItemHandles(handle0, itemHandles);
        Theme3DGraphItem graphItem;
        for (int i = 0; i < count; i++) {
            long itemHandle = itemHandles[i];
            graphItem = new Theme3DGraphItem(itemHandle, this);
            m_graph3DItems.add(graphItem);
        }

        // Stored after the item list is built. This inherited field is what the private
        // calculateExtremum reads, so while it is null, item changes trigger no extremum
        // recalculation.
        m_layer3DDataset = layer3DDataset;
    }

    /**
     * 根据指定的索引返回三维专题图项目
     *
     * @param index 子项目的索引。
     * @return 指定索引对应的Theme3DGraphItem对象表示三维专题图项。
     */
    public Theme3DGraphItem getItem(int index) {
        // Checked first, because getCount below would otherwise throw with a different message.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The bounds come from the native count, but the item is returned from the Java list, so
        // the two must stay the same length. With 3 items, index 2 is returned and index 3 throws.
        int count = getCount();
        if (index < 0 || index >= count) {
            String str = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IllegalArgumentException(str);
        }

        return (Theme3DGraphItem) m_graph3DItems.get(index);
    }

    /**
     * 根据指定的索引值设置指定的专题图子项
     *
     * @param index         专题图子项的索引
     * @param theme3DGraphItem 专题图子项
     */
    public void setItem(int index, Theme3DGraphItem theme3DGraphItem) {
        // The disposed check comes before the bounds check, so a disposed object reports that
        // state even for a bad index.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Queries the native count directly instead of through getCount, which skips a second
        // handle check.
        int count = Theme3DGraphNative.jni_getCount(getHandle());
        if (index < 0 || index >= count) {

            String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // A copy of the argument is made and its handle is given to the native setter, so the
        // caller's own item is not bound into this graph.
        long handle = com.torrerio.data.InternalHandleDisposable.getHandle(new Theme3DGraphItem(theme3DGraphItem));
        Theme3DGraphNative.jni_setItem(getHandle(), index, handle);

        // After the set, the item at index is read back from the native side and its wrapper
        // replaces the list entry, so the list reflects what the native object now holds.
        long jni_getItem = Theme3DGraphNative.jni_getItem(getHandle(), index);
        Theme3DGraphItem item = new Theme3DGraphItem(jni_getItem, this);
        m_graph3DItems.set(index, item);

        // The caller's item is referenced once more after the native calls that used a copy of it.
        InternalHandleDisposable.makeSureNativeObjectLive(theme3DGraphItem);

    }

    /**
     * 返回Theme3DGraph的子项数目
     *
     * @return Theme3DGraph的子项数目
     */
    public int getCount() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Theme3DGraphNative.jni_getCount(getHandle());
    }

    /**
     * 返回Theme3DGraph的图表类型
     *
     * @return Theme3DGraph的图表类型
     */
    public Theme3DGraphType getGraph3DType() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getType()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The native side reports the chart type as an integer, which parseUGCValue maps back to
        // the matching Theme3DGraphType constant.
        int enumInt = Theme3DGraphNative.jni_getGraphType(getHandle());

        return (Theme3DGraphType) InternalEnum.parseUGCValue(Theme3DGraphType.class, enumInt);

    }

    /**
     * 设置三维统计专题图的类型
     *
     * @param value 三维统计专题图的类型
     */
    public void setGraph3DType(Theme3DGraphType value) {
        // A null type is rejected even before the handle check. The message passed matches the
        // null-type key, though the exception type is IllegalStateException.
        if (value == null) {
            String message = InternalResource.loadString("theme3DGraphType", "Theme3DGraphType_ShouldNotBeNull", "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (getHandle() == 0) {
            String message = InternalResource.loadString("setType()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // getUGCValue is the reverse mapping, from enum constant to the native integer.
        int enumInt = InternalEnum.getUGCValue(value);
        Theme3DGraphNative.jni_setGraphType(getHandle(), enumInt);
    }

    /**
     * 用于获取Theme3DGraph专题图（柱图、饼图等）的宽度。
     *
     * @return 返回Theme3DGraph的专题图宽度。
     */
    public double getBarWidth() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getBarWidth()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Theme3DGraphNative.jni_getBarWidth(getHandle());
    }

    /**
     * 用于设置Theme3DGraph专题图（柱图、饼图等）的宽度，不能为负数。
     *
     * @param value 专题图宽度
     */
    public void setBarWidth(double value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setBarWidth(int value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Zero passes and only negative widths throw: 0.0 is accepted and -0.5 is rejected.
        if (value < 0) {
            String message = InternalResource.loadString("value", "Argument_ShouldBePositive", "realspace_resources");
            throw new IllegalArgumentException(message);
        }
        Theme3DGraphNative.jni_setBarWidth(getHandle(), value);
    }

    /**
     * 获取专题图扇区的起始角度。例如，饼图统计扇区的起始角度
     *
     * @return 专题图扇区的起始角度。
     */
    public double getStartAngle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getStartAngle()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Theme3DGraphNative.jni_getStartAngle(getHandle());
    }

    /**
     * 设置专题图扇区的起始角度。
     *
     * @param value 专题图扇区的起始角度
     */
    public void setStartAngle(double value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setStartAngle(int value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The start angle is passed through with no range check, so any double, negative values
        // included, reaches the native setter.
        Theme3DGraphNative.jni_setStartAngle(getHandle(), value);
    }

    /**
     * 获取专题图上叠加的文本的风格。
     *
     * @return 专题图上叠加的文本的风格，TextStyle对象的引用。
     */
    public TextStyle getGraph3DTextStyle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGraphTextStyle()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The native style is wrapped only once. If the native side returns 0, the cache stays
        // null and the method returns null, and the next call asks the native side again.
        if (m_graphTextStyle == null) {
            long jni_getGraphTextStyle = Theme3DGraphNative.jni_getGraphTextStyle(getHandle());
            if (jni_getGraphTextStyle != 0) {
                m_graphTextStyle = InternalTextStyle.createInstance(jni_getGraphTextStyle);
            }
        }
        return m_graphTextStyle;
    }

    /**
     * 设置专题图上叠加的文本的风格。
     *
     * @param textStyle 专题图上叠加的文本的风格，TextStyle对象的引用。
     */
    public void setGraph3DTextStyle(TextStyle textStyle) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGraphTextStyle(TextStyle textStyle)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // A null style is rejected before its handle is read, and a disposed style (handle 0) is
        // rejected after that.
        if (textStyle == null) {
            String message = InternalResource.loadString("textStyle", "Handle_UndisposableObject", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        if (com.torrerio.data.InternalHandleDisposable.getHandle(textStyle) == 0) {
            String message = InternalResource.loadString("textStyle", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // A clone of the argument is handed to the native setter, so later edits to the caller's
        // TextStyle do not reach the theme.
        long handle = InternalHandle.getHandle(textStyle.clone());
        Theme3DGraphNative.jni_setGraphTextStyle(getHandle(), handle);

        // The caller's style is referenced once more after the native call that used its clone.
        InternalHandleDisposable.makeSureNativeObjectLive(textStyle);
    }

    /**
     * 获取三维专题图专题文字显示的文字的格式。
     *
     * @return 专题图专题文字显示的文字的格式。
     */
    public Theme3DGraphTextFormat getGraph3DTextFormat() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGraphTextFormat()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Read and decoded the same way as the chart type, through the native integer and
        // InternalEnum.parseUGCValue.
        int enumInt = Theme3DGraphNative.jni_getGraphTextFormat(getHandle());

        return (Theme3DGraphTextFormat) InternalEnum.parseUGCValue(Theme3DGraphTextFormat.class, enumInt);
    }

    /**
     * 设置三维专题图专题文字显示的文字的格式。
     *
     * @param value 专题图专题文字显示的文字的格式。
     */
    public void setGraph3DTextFormat(Theme3DGraphTextFormat value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGraphTextFormat()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        int enumInt = InternalEnum.getUGCValue(value);
        Theme3DGraphNative.jni_setGraphTextFormat(getHandle(), enumInt);
    }

    /**
     * 获取一个值，该值确定是否在图形上叠加显示文本。
     *
     * @return 如果在图上显示文本，则返回 True；否则，返回 False。
     */
    public boolean isGraph3DTextDisplayed() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("isGraphTextDisplayed()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Read straight from the native object on every call, with nothing cached on the Java
        // side.
        return Theme3DGraphNative.jni_isGraphTextDisplayed(getHandle());
    }

    /**
     * 设置一个值，该值确定是否在图形上叠加显示文本。
     *
     * @param value 如果在图形上显示文本，则该参数为 True。
     */
    public void setGraph3DTextDisplayed(boolean value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGraphTextDisplayed()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        Theme3DGraphNative.jni_setGraphTextDisplayed(getHandle(), value);
    }

    /**
     * 获取专题图的最小尺寸。
     *
     * @return 专题图的最小尺寸。
     */
    public double getMinGraphSize() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMinGraphSize()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Theme3DGraphNative.jni_getMinGraphSize(getHandle());
    }

    /**
     * 设置专题图的最小尺寸，不能为负数。
     *
     * @param value 专题图的最小尺寸
     */
    public void setMinGraphSize(double value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMinGraphSize()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Same rule as setBarWidth: 0 is accepted and any negative size throws.
        if (value < 0) {
            String message = InternalResource.loadString("value", "Argument_ShouldBePositive", "realspace_resources");
            throw new IllegalArgumentException(message);
        }
        Theme3DGraphNative.jni_setMinGraphSize(getHandle(), value);
    }

    /**
     * 获取专题图的最大尺寸。
     *
     * @return 专题图的最大尺寸
     */
    public double getMaxGraphSize() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMaxGraphSize()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Theme3DGraphNative.jni_getMaxGraphSize(getHandle());
    }

    /**
     * 设置专题图的最大尺寸
     *
     * @param value 专题图的最大尺寸
     */
    public void setMaxGraphSize(double value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMaxGraphSize()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The value is passed through with no range check here.
        Theme3DGraphNative.jni_setMaxGraphSize(getHandle(), value);
    }

    /**
     * 获取专题图的分级模式
     *
     * @return 专题图的分级模式
     */
    public GraduatedMode3D getGraduatedMode3D() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGraphTextFormat()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The native integer is turned into a GraduatedMode3D constant through the same
        // InternalEnum lookup that the setter reverses.
        int enumInt = Theme3DGraphNative.jni_getGraduatedMode(getHandle());
        return (GraduatedMode3D) InternalEnum.parseUGCValue(GraduatedMode3D.class, enumInt);
    }

    /**
     * 设置专题图的分级模式
     *
     * @param value 专题图的分级模式
     */
    public void setGraduatedMode3D(GraduatedMode3D value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGraduatedMode", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // A null mode is rejected before conversion, since getUGCValue needs an enum constant.
        if (value == null) {
            String message = InternalResource.loadString("value", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(message);
        }
        int enumInt = InternalEnum.getUGCValue(value);
        Theme3DGraphNative.jni_setGraduatedMode(getHandle(), enumInt);
    }

    /**
     * 清除所有三维专题图子项目。
     */
    public void clear() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The native items are cleared first. The wrappers' handles are then cleared so that no
        // wrapper keeps pointing at a removed native item, and the extremum is recomputed for the
        // now-empty graph.
        Theme3DGraphNative.jni_clear(getHandle());
        if (m_graph3DItems != null) {
            clearGraphItemsList();
        }
        calculateExtremum();
    }

    /**
     * 向三维专题图中添加子项目。
     *
     * @param item 子项目。
     * @return 子项目添加到三维专题图中的位置的索引，失败时为-1。
     */
    public int add(Theme3DGraphItem item) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("add", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (item == null) {
            String message = InternalResource.loadString("item", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // The item's memory values must match the graph's memory keys in length, unless the item
        // has none. With 3 keys, lengths 0 and 3 pass and length 2 throws.
        int memoryValuesLength = item.getMemoryDoubleValues().length;
        if (memoryValuesLength > 0 && memoryValuesLength != getMemoryKeys().length) {
            String message = InternalResource.loadString("item",
                    "Theme3DGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys",
                    "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // A copy of the item is added, so the caller's object stays independent of the graph.
        long itemHandle = com.torrerio.data.InternalHandleDisposable.getHandle(new Theme3DGraphItem(item));
        int index = Theme3DGraphNative.jni_add(getHandle(), itemHandle);
        // The native add returns -1 on failure, and in that case the wrapper list, item styles and
        // extremum are left unchanged.
        if (index != -1) {
            long jni_getItem = Theme3DGraphNative.jni_getItem(getHandle(), index);
            Theme3DGraphItem graphItem = new Theme3DGraphItem(jni_getItem, this);
            m_graph3DItems.add(graphItem);

            // Rebinds every wrapper to the current native item and style handles, and only then
            // recomputes the extremum from the layer's dataset.
            refreshGraphItemAndStyle();
            calculateExtremum();
        }
        // The caller's item is referenced once more after the native calls that used its copy.
        InternalHandleDisposable.makeSureNativeObjectLive(item);
        return index;
    }

    /**
     * 向专题图指定的位置之前插入子项目。
     *
     * @param index 索引。
     * @param item  子项目
     * @return 如果插入项目成功，则返回true；否则，返回false。
     */
    public boolean insert(int index, Theme3DGraphItem item) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        int count = getCount();
        // index may equal count, which means append. With 2 items, indexes 0 to 2 are valid and 3
        // throws.
        if (index < 0 || index > count) {
            String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        if (item == null) {
            String message = InternalResource.loadString("item", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // Unlike add, insert requires the lengths to be exactly equal even when the item has no
        // memory values. With 2 keys, an item holding 0 values throws here but would pass add.
        int memoryValuesLength = item.getMemoryDoubleValues().length;
        int memoryKeysLength = getMemoryKeys().length;
        if (memoryValuesLength != memoryKeysLength) {
            String message = InternalResource.loadString("item",
                    "Theme3DGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys",
                    "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        boolean result = false;
        long itemHandle = com.torrerio.data.InternalHandleDisposable.getHandle(new Theme3DGraphItem(item));
        int returnIndex;
        // Appending goes through jni_add, and it counts as success only if the returned index
        // equals the old count. In that case the new wrapper is appended at the end of the list.
        if (index == count) {
            returnIndex = Theme3DGraphNative.jni_add(getHandle(), itemHandle);
            if (returnIndex == count) {
                result = true;
                long jni_getItem = Theme3DGraphNative.jni_getItem(getHandle(), index);
                Theme3DGraphItem graphItem = new Theme3DGraphItem(jni_getItem, this);
                m_graph3DItems.add(graphItem);

                refreshGraphItemAndStyle();
                calculateExtremum();
            }
        } else {
            // A middle insert goes through jni_insert, and the new wrapper is put into the list at
            // the same index, which moves the later wrappers up by one to match the native order.
            result = Theme3DGraphNative.jni_insert(getHandle(), index, itemHandle);

            if (result) {
                long jni_getItem = Theme3DGraphNative.jni_getItem(getHandle(), index);
                Theme3DGraphItem graphItem = new Theme3DGraphItem(jni_getItem, this);
                m_graph3DItems.add(index, graphItem);

                refreshGraphItemAndStyle();
                calculateExtremum();
            }
        }
        InternalHandleDisposable.makeSureNativeObjectLive(item);
        return result;
    }

    /**
     * 交换专题图子项的位置。
     *
     * @param index1 专题图子项1的位置索引。
     * @param index2 专题图子项2的位置索引。
     * @return 如果两个专题子项交换位置成功返回True，否则返回False。
     */
    public boolean exchangeItem(int index1, int index2) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        int count = getCount();
        // Both indexes are checked against the native count, and equal indexes are allowed.
        if (index1 < 0 || index1 >= count) {
            String message = InternalResource.loadString("index1", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        if (index2 < 0 || index2 >= count) {
            String message = InternalResource.loadString("index2", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // After a successful native swap, fresh wrappers are read for both positions and the old
        // wrappers' handles are cleared, so older references to those items no longer reach native
        // data. Unlike add and remove, no style refresh follows, only an extremum recalculation.
        boolean result = Theme3DGraphNative.jni_exchangeItem(getHandle(), index1, index2);
        if (result) {
            Theme3DGraphItem oldGraphItem1 = (Theme3DGraphItem) m_graph3DItems.get(index1);
            Theme3DGraphItem oldGraphItem2 = (Theme3DGraphItem) m_graph3DItems.get(index2);

            long jni_getItem = Theme3DGraphNative.jni_getItem(getHandle(), index1);
            Theme3DGraphItem graphItem = new Theme3DGraphItem(jni_getItem, this);
            m_graph3DItems.set(index1, graphItem);

            jni_getItem = Theme3DGraphNative.jni_getItem(getHandle(), index2);
            graphItem = new Theme3DGraphItem(jni_getItem, this);
            m_graph3DItems.set(index2, graphItem);

            oldGraphItem1.clearHandle();
            oldGraphItem2.clearHandle();
            calculateExtremum();
        }
        return result;
    }

    /**
     * 返回指定的GraphExpression在Theme3DGraph中的索引。
     *
     * @param graphExpression 表达式。
     * @return 指定的GraphExpression在Theme3DGraph中的索引。表达式为null或空白时返回-1。
     */
    public int indexOf(String graphExpression) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        int index = -1;
        // A null, empty or whitespace-only expression returns -1 without any native call. For
        // example, "  " yields -1.
        if (graphExpression != null && graphExpression.trim().length() != 0) {
            index = Theme3DGraphNative.jni_indexOf(getHandle(), graphExpression);
        }
        return index;
    }

    /**
     * 删除指定索引处的专题子项。
     *
     * @param index 专题图子项的索引
     * @return 如果成功删除子项，则返回True。
     */
    public boolean remove(int index) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        int count = getCount();
        if (index < 0 || index >= count) {
            String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // The list is changed only if the native removal succeeds. The removed wrapper's handle is
        // cleared and it leaves the list before the refresh, so refreshGraphItemAndStyle loops
        // over the reduced count, which now matches the list size.
        boolean result = Theme3DGraphNative.jni_removeAt(getHandle(), index);

        if (result) {
            Theme3DGraphItem item = (Theme3DGraphItem) m_graph3DItems.get(index);
            item.clearHandle();
            m_graph3DItems.remove(index);
            refreshGraphItemAndStyle();
            calculateExtremum();
        }
        return result;
    }

    /**
     * 获取专题图的内存键值。
     * 添加的子项中item.getMemoryDoubleValues的值数量须与getMemoryKeys()的数量相等。
     */
    public int[] getMemoryKeys() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMemoryKeys()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The keys come from the native object on each call, and add and insert compare item value
        // lengths against this array.
        return Theme3DGraphNative.jni_getMemoryKeys(getHandle());
    }

    /**
     * 设置专题图的内存键值。
     * 添加的子项中item.getMemoryDoubleValues的值数量须与getMemoryKeys()的数量相等。
     *
     * @param value 内存键值。
     */
    public void setMemoryKeys(int[] value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMemoryKeys(int[] values)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The array is passed to the native side unchecked. Items already added are not rechecked
        // against the new key length.
        Theme3DGraphNative.jni_setMemoryKeys(getHandle(), value);
    }

    /**
     * 返回描述该Theme3DGraph的字符串
     *
     * @return 返回描述该Theme3DGraph的字符串
     */
    @Override
    public String toString() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Built entirely from the public getters, so each field causes its own handle check and
        // native call.
        StringBuffer sb = new StringBuffer();
        sb.append("{BarWidth = ");
        sb.append(getBarWidth());
        sb.append(",Count = ");
        sb.append(getCount());
        sb.append(",GraduatedMode = ");
        sb.append(getGraduatedMode3D());
        sb.append(",GraphTextFormat = ");
        sb.append(getGraph3DTextFormat().name());
        sb.append(",GraphType = ");
        sb.append(getGraph3DType());
        sb.append(",IsGraphTextDisplayed = ");
        sb.append(isGraph3DTextDisplayed());
        sb.append(",MaxGraphSize = ");
        sb.append(getMaxGraphSize());
        sb.append(",MinGraphSize = ");
        sb.append(getMinGraphSize());
        sb.append(",StartAngle = ");
        sb.append(getStartAngle());
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * 释放Theme3DGraph所占用的所有资源
     */
    public void dispose() {
        // A wrapper created as non-disposable, such as one owned by a layer, throws here instead
        // of deleting the native object it does not own.
        if (!getIsDisposable()) {
            String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources");
            throw new UnsupportedOperationException(message);
        }

        // A second dispose finds handle 0 and does nothing.
        if (getHandle() != 0) {
            Theme3DGraphNative.jni_delete(getHandle());
            clearHandle();
        }
    }

    /**
     * Releases the wrappers that depend on this handle before zeroing it. Item wrappers lose their
     * handles and the list becomes null, so fromXML later skips rebuilding items. The text style
     * wrapper's handle is cleared too, but the field itself is not reset.
     */
    @Override
    protected void clearHandle() {
        if (m_graph3DItems != null) {
            clearGraphItemsList();
            m_graph3DItems = null;
        }
        if (m_graphTextStyle != null) {
            InternalTextStyle.clearHandle(m_graphTextStyle);
        }

        setHandle(0);
    }

    /**
     * Gives package code, such as the copy constructor, the live wrapper list itself, guarded by
     * the same disposed check.
     */
    ArrayList getGraphItemsList() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGraphItemsList()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return m_graph3DItems;
    }

    /**
     * Uses the native count to size both arrays, which jni_getItemAndStyleHandles fills in
     * parallel: entry i of each belongs to item i. getItem(i) reads the Java list, so the list
     * must already hold one wrapper per native item before this runs.
     */
    private void refreshGraphItemAndStyle() {
        int count = getCount();
        long[] itemHandles = new long[count];
        long[] styleHandles = new long[count];

        long handle = getHandle();
        Theme3DGraphNative.jni_getItemAndStyleHandles(handle, itemHandles, styleHandles);

        Theme3DGraphItem item;
        for (int i = 0; i < count; i++) {
            item = getItem(i);
            item.refreshItemAndStyle(itemHandles[i], styleHandles[i]);
        }

    }

    /**
     * Each wrapper's handle is cleared before the list is emptied, so outside references to old
     * wrappers can no longer reach native data.
     */
    private void clearGraphItemsList() {
        int count = m_graph3DItems.size();
        for (int i = 0; i < count; i++) {
            Theme3DGraphItem item = (Theme3DGraphItem) m_graph3DItems.get(i);
            item.clearHandle();
        }
        m_graph3DItems.clear();
    }

    /**
     * Does nothing for a graph with no layer dataset, such as one made by either public
     * constructor.
     */
    private void calculateExtremum() {
        if (m_layer3DDataset != null) {
            Dataset dataset = m_layer3DDataset.getDataset();
            calculateExtremum(dataset);
        }
    }

    /**
     * 根据指定的数据集计算专题图的极值。
     *
     * @param dataset 专题图对应的数据集。
     */
    public void calculateExtremum(Dataset dataset) {
        // A null or disposed dataset is skipped silently, and no exception is thrown in either
        // case.
        if (dataset != null) {
            long datasetHandle = InternalHandle.getHandle(dataset);
            if (datasetHandle != 0) {
                long handle = getHandle();
                Theme3DGraphNative.jni_calculateExtremum(handle, datasetHandle);
            }
        }
    }

    /**
     * After a successful load from XML, the cached style is released so the next getter call wraps
     * the native style again. The item wrappers are then rebuilt from the native count. If loading
     * fails, the Java-side state is left as it was.
     */
    @Override
    public boolean fromXML(String xml) {
        boolean result = super.fromXML(xml);
        if (result) {
            if (m_graphTextStyle != null) {
                InternalTextStyle.clearHandle(m_graphTextStyle);
                // 让文本风格在下次获取时重新创建
                m_graphTextStyle = null;
            }
            if (m_graph3DItems != null) {
                clearGraphItemsList();
                // The count is read only after the old wrappers are cleared, so the rebuilt list
                // holds exactly the items the XML produced. For example, loading XML with 4 items
                // leaves 4 wrappers.
                int count = getCount();
                Theme3DGraphItem item = null;
                for (int i = 0; i < count; i++) {
                    long jni_getItem = Theme3DGraphNative.jni_getItem(getHandle(), i);
                    item = new Theme3DGraphItem(jni_getItem, this);
                    m_graph3DItems.add(item);
                }
            }

        }
        return result;
    }
}
