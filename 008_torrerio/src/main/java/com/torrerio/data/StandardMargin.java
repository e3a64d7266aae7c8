/*
 * Wraps one native standard map-margin object, reached through a handle, and exposes its sheet
 * settings, text, spacings, angles and element visibility through getters and setters that each
 * pass the handle to StandardMarginNative. Every instance method first rejects a zero handle, so
 * after dispose() they all throw IllegalStateException. The inner MarginOffset and MarginStyle
 * views are built lazily on the same handle, and MarginStyle caches TextStyle wrappers in turn.
 * Because clearHandle tears those cached views down with the outer object, a view obtained earlier
 * cannot go on using a released handle. The static helpers compute a sheet name and turn a
 * configured margin into a new vector dataset.
 */
package com.torrerio.data;

//@formatter:off

/**
 * 出图框描述类,用于描述基于 GB/T 20257 标准的图框样式和内容显示的联动。
 * 它包含了图框样式( MarginStyle)、文本对象的精细布局( MarginOffset)和控制哪些要素可见的图框要素可见性三个部分，
 * 并且可以保存空间坐标系统和比例尺信息，为创建图框数据集提供了图框显示的基础数据。
 */
//@formatter:on

public class StandardMargin extends InternalHandleDisposable {

    /**
     * Lazily created view for the text offsets, built on this object's own handle by getOffset().
     * It is set to null in clearHandle so a later getOffset() cannot hand back a view tied to a
     * released handle.
     */
    private MarginOffset m_marginOffset;
    /**
     * Lazily created view for the text styles, sharing this object's handle. clearHandle calls its
     * clearHandle, which zeroes its handle and drops its TextStyle wrappers, before this field is
     * set to null.
     */
    private MarginStyle m_marginStyle;
    /**
     * Cached wrapper for the native coordinate system, filled by getPrjCoordSys() only when the
     * native call returns a non-zero handle. It stays null while no coordinate system is
     * available, and clearHandle resets it along with the other cached views.
     */
    private PrjCoordSys m_prjCoordSys;

    /**
     * 出图框描述类的构造函数。
     */
    public StandardMargin() {
        // The native object is created with default settings, and true is passed as setHandle's
        // second argument, as in every public constructor here. The handle constructor below
        // passes false, and dispose() throws UnsupportedOperationException unless
        // getIsDisposable() is true.
        long handle = StandardMarginNative.jni_New();
        setHandle(handle, true);
    }

    /**
     * 出图框描述类的构造函数。
     *
     * @param standardMargin <p>
     *                           出图框
     *                           </p>
     */
    public StandardMargin(StandardMargin standardMargin) {
        // 参数检查
        if (standardMargin == null) {
            // A null source is reported with NullPointerException here, while the scale-type
            // constructors report null enums with IllegalArgumentException. Callers catching one
            // type will not see the other.
            String info = InternalResource.loadString("margin", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(info);
        }

        // The static getHandle reads the source's handle without going through its own instance
        // checks. Zero marks a source that was already disposed, so the clone below is never asked
        // to copy a released object.
        long handle = InternalHandleDisposable
                .getHandle(standardMargin);
        // 判断传入对象的Handle是否已被释放
        if (handle == 0) {
            String info = InternalResource.loadString("margin", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // The clone gets a fresh native handle that this object takes with the same
        // setHandle(handle, true) call as the other public constructors. The source keeps its own
        // handle and its own lifetime.
        handle = StandardMarginNative.jni_Clone(handle);

        setHandle(handle, true);
        // This call comes after jni_Clone so that the source object is still referenced from Java
        // until the native copy has been made from its handle.
        InternalHandleDisposable
                .makeSureNativeObjectLive(standardMargin);
    }

    /**
     * 出图框描述类的构造函数。
     *
     * @param scaleType <p>
     *                      图比例尺；
     *                      </p>
     */
    public StandardMargin(MarginScaleType scaleType) {
        // 参数检查
        if (scaleType == null) {
            String info = InternalResource.loadString("scaleType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // The enum is converted to its native value before the call. For MarginScaleType the
        // native value equals the Java value, so SCALE_50000 reaches the native side as 50000.
        long handle = StandardMarginNative.jni_New2(Enum.internalGetUGCValue(scaleType));
        setHandle(handle, true);
    }

    /**
     * 出图框描述类的构造函数
     *
     * @param sheetName
     *            图幅编号
     */
    public StandardMargin(String sheetName){
    // The sheet name is checked by the native validator before any native object is created. An
    // invalid name therefore throws IllegalStateException without allocating a handle that would
    // then need releasing.
    boolean nameIsValid = nameIsValid(sheetName);
    if(!nameIsValid){
        String info = InternalResource.loadString("StandardMargin(String sheetName)",
                "StandardMargin_SheetName_IsNotValid", "data_resources");
        throw new IllegalStateException(info);
    }
        // Only a name that passed nameIsValid reaches jni_New3, so the native object is always
        // built from a name the native side itself accepted.
        long handle = StandardMarginNative.jni_New3(sheetName);
        setHandle(handle, true);
    }

    /**
     * 出图框描述类的构造函数。
     *
     * @param scaleType
     *            图比例尺；
     * @param leftBottom
     *            指定的图幅左下角的位置；
     */
    public StandardMargin(MarginScaleType scaleType, Point2D leftBottom){
        // 参数检查
        if (scaleType == null) {
            String info = InternalResource.loadString("scaleType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }
        // The x coordinate is checked before y is read, so a point such as (-1, 5) fails on x and
        // (3, -2) fails on y. Zero is allowed for both, and a null leftBottom fails at getX() with
        // NullPointerException, since only scaleType is null-checked.
        double left = leftBottom.getX();
        if(left < 0){
            String info = InternalResource.loadString("StandardMargin(MarginScaleType scaleType, Point2D leftBottom)",
                    "StandardMargin_LeftBottomXShouldNotBeNegative", "data_resources");
            throw new IllegalStateException(info);
        }
        double bottom = leftBottom.getY();
        if(bottom < 0){
            String info = InternalResource.loadString("StandardMargin(MarginScaleType scaleType, Point2D leftBottom)",
                    "StandardMargin_LeftBottomYShouldNotBeNegative", "data_resources");
            throw new IllegalStateException(info);
        }
        // The corner is passed as two plain doubles rather than as a Point2D, so later changes to
        // the caller's point do not reach the native object.
        long handle = StandardMarginNative.jni_New4(Enum.internalGetUGCValue(scaleType),left,bottom);
        setHandle(handle, true);
    }

    /**
     * 出图框描述类的构造函数。
     *
     * @param scaleType
     *            图比例尺；
     * @param largeScaleSheetType
     *            大比例尺图幅参考尺寸类型；
     * @param bounds
     *            指定的覆盖范围；
     */
    public StandardMargin(MarginScaleType scaleType, MarginLargeScaleSheetType largeScaleSheetType, Rectangle2D bounds){
        // 参数检查
        if (scaleType == null) {
            String info = InternalResource.loadString("scaleType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }
        if (largeScaleSheetType == null) {
            String info = InternalResource.loadString("largeScaleSheetType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }
        // This constructor passes value() instead of the native value. Every MarginScaleType and
        // MarginLargeScaleSheetType constant is built with equal value and native value, so the
        // numbers sent match, e.g. SHEET50x50 sends 1. The rectangle is sent as left, bottom,
        // right, top, and a null bounds fails at bounds.getLeft().
        long handle = StandardMarginNative.jni_New5(scaleType.value(),largeScaleSheetType.value(),bounds.getLeft(),bounds.getBottom(),bounds.getRight(),bounds.getTop());
        setHandle(handle, true);
    }

    /**
     * Package-private wrapper around an existing native handle. It passes false to setHandle,
     * unlike the public constructors, and a zero handle is rejected because every method treats
     * zero as disposed.
     */
    StandardMargin(long handle) {
        if (handle == 0) {
            String info = InternalResource.loadString("handle", "Global_InvalidConstructorArgument",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        setHandle(handle, false);
    }

    @Override
    protected void clearHandle() {

        // The offset and style views work on this same handle, so they are invalidated before the
        // handle itself is cleared. Otherwise a view kept by a caller would keep passing the
        // handle to native calls after release.
        if (m_marginOffset != null) {
            m_marginOffset.clearHandle();
            m_marginOffset = null;
        }
        if (m_marginStyle != null) {
            m_marginStyle.clearHandle();
            m_marginStyle = null;
        }


        if (m_prjCoordSys != null) {
            m_prjCoordSys.clearHandle();
            m_prjCoordSys = null;
        }
        // The handle is zeroed last, after the cached views were released. From here on every
        // instance method's zero-handle check throws IllegalStateException.
        setHandle(0);
    }

    /**
     * 返回各个图框要素的文本对象的精细布局参数的描述对象。
     *
     * @return 各个图框要素的文本对象的精细布局参数的描述对象
     */
    public MarginOffset getOffset() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getOffset()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The view is built once and reused, so repeated getOffset() calls return the same
        // MarginOffset instance. Its setters write straight to the native object, and the view
        // holds no state of its own beyond the handle.
        if (m_marginOffset == null) {
            m_marginOffset = new MarginOffset(getHandle());
        }
        return m_marginOffset;
    }

    /**
     * 表示出图框中各个图框要素的默认风格的描述对象。
     *
     * @return 出图框中各个图框要素的默认风格的描述对象
     */
    public MarginStyle getStyle() {
        // 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Same lazy pattern as getOffset(). Keeping one MarginStyle per object also keeps one set
        // of cached TextStyle wrappers, which clearHandle can then release in one place.
        if (m_marginStyle == null) {
            m_marginStyle = new MarginStyle(getHandle());
        }
        return m_marginStyle;
    }

    /**
     * 得到指定要素在出图框中是否可见。如果要素可见,返回为 true; 否则为 false。
     *
     * @param type 指定的出图框要素。
     * @return 指定的要素在出图框中是否可见。
     */
    public boolean get(MarginElementType type) {

        // 异常
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getItem(MarginElementType type)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        if (type == null) {
            String info = InternalResource.loadString("type", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // Visibility is stored natively per element, so the Java constant is turned into its
        // native number first. For example GRID is sent as 32 and TEXTSCALE as 65536.
        int ugcValue = Enum.internalGetUGCValue(type);
        return StandardMarginNative
                .jni_GetItem(getHandle(), ugcValue);
    }

    /**
     * 设置某个要素在出图框中是否可见。
     *
     * @param type         指定的出图框要素。
     * @param isItemDispay 指定的要素在出图框中是否可见。
     */
    public void set(MarginElementType type, boolean isItemDispay) {

        // 异常
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setItem(MarginElementType type)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }
        if (type == null) {
            String info = InternalResource.loadString("type", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // The flag is stored for this single element only. showAllElements() and hideAllElements()
        // change every element at once, and a later set() call overrides them for one element.
        int ugcValue = Enum.internalGetUGCValue(type);
        StandardMarginNative.jni_SetItem(getHandle(), ugcValue,
                isItemDispay);
    }

    /**
     * 获取出图框范围
     *
     * @return 地图最大范围
     */
    public Rectangle2D getBounds() {
        // 异常
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The native call fills four slots in the order left, bottom, right, top. A fill of {0, 0,
        // 10, 20} gives left 0, bottom 0, right 10 and top 20. A new Rectangle2D is built on each
        // call, so editing it does not change the margin.
        double[] bounds = new double[4];
        StandardMarginNative.jni_GetBounds(getHandle(),
                bounds);
        Rectangle2D pBounds = new Rectangle2D();
        pBounds.setLeft(bounds[0]);
        pBounds.setBottom(bounds[1]);
        pBounds.setRight(bounds[2]);
        pBounds.setTop(bounds[3]);

        return pBounds;
    }

    /**
     * 返回投影坐标系统
     *
     * @return 投影坐标系统
     */
    public PrjCoordSys getPrjCoordSys() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getPrjCoordSys()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Only a missing wrapper triggers the native lookup. When the native side returns 0, null
        // is returned and nothing is cached, so the next call asks the native side again.
        if (m_prjCoordSys == null) {

            long jniPrj = StandardMarginNative.jni_GetPrjCoordSys(getHandle());
            if (jniPrj != 0) {
                // The wrapper is created with false as its second argument, the same flag the
                // handle constructor of this class uses. It is released through clearHandle
                // together with this margin.
                m_prjCoordSys = PrjCoordSys.createInstance(jniPrj, false);
            }
        }
        return m_prjCoordSys;
    }

    /**
     * 设置投影坐标系统
     *
     * @param prjCoordSys 投影坐标系统
     */
    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setPrjCoordSys(PrjCoordSys prjCoordSys)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 prj参数为空
        if (prjCoordSys == null) {
            String info = InternalResource.loadString("prjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(info);
        }
        // 异常3 prj Handle对象被释放
        long handle = InternalHandleDisposable
                .getHandle(prjCoordSys);
        if (handle == 0) {
            String info = InternalResource.loadString("prjCoordSys", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // Only the coordinate system's handle is passed on. m_prjCoordSys is left as it is, so a
        // wrapper cached by an earlier getPrjCoordSys() stays the one returned afterwards.
        StandardMarginNative.jni_SetPrjCoordSys(getHandle(), handle);
        // This comes after the native call so the argument is still referenced while its handle is
        // in use, mirroring the copy constructor.
        InternalHandleDisposable.makeSureNativeObjectLive(prjCoordSys);
    }

    /**
     * 获取比例尺类型
     *
     * @return 比例尺类型
     */
    public MarginScaleType getScaleType() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getScaleType()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The native integer is mapped back to the matching constant. A native 25000 yields
        // SCALE_25000, because every MarginScaleType constant uses the denominator as both of its
        // values.
        int ugcValue = StandardMarginNative.jni_GetScaleType(getHandle());
        return (MarginScaleType) Enum.parseUGCValue(
                MarginScaleType.class, ugcValue);
    }

    /**
     * 获取图幅标准
     *
     * @return 图幅标准
     */
    public MarginStandardType getSheetNameType() {
        // The result is a constant and needs no native call or handle check. It is the one value
        // MarginStandardType defines and is still returned after dispose().
        return MarginStandardType.GB_T_20257;
    }

    /**
     * 获取大比例尺图幅参考尺寸类型
     *
     * @return 大比例尺图幅参考尺寸类型
     */
    public MarginLargeScaleSheetType getLargeScaleSheetType() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getLargeScaleSheetType()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The native value is parsed back into the enum. 0, 1 and 2 map to SHEET40x50, SHEET50x50
        // and USERDEFINE, the three constants the type defines.
        int ugcValue = StandardMarginNative.jni_GetLargeScaleSheetType(getHandle());
        return (MarginLargeScaleSheetType) Enum.parseUGCValue(
                MarginLargeScaleSheetType.class, ugcValue);
    }

    /**
     * 设置大比例尺图幅参考尺寸
     *
     * @param largeScaleSheetType 大比例尺图幅参考尺寸
     */
    public void setLargeScaleSheetType(MarginLargeScaleSheetType largeScaleSheetType) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setLargeScaleSheetType(MarginLargeScaleSheetType type)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 type参数为空
        if (largeScaleSheetType == null) {
            String info = InternalResource.loadString("type", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }
        // The null check above runs first, so internalGetUGCValue only ever receives a real
        // constant, and the native side gets 0, 1 or 2.
        int ugcValue = Enum.internalGetUGCValue(largeScaleSheetType);
        StandardMarginNative.jni_SetLargeScaleSheetType(getHandle(),
                ugcValue);
    }

    /**
     * 返回大比例尺图幅参考类型
     *
     * @return 大比例尺图幅参考类型
     */
    public MarginLargeScaleCoordSysType getLargeScaleCoordSysType() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getLargeScaleCoordSysType()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // The native value 0 maps to USERDEFINE and 1 to NATIONAL, the only constants
        // MarginLargeScaleCoordSysType declares.
        int ugcValue = StandardMarginNative.jni_GetLargeScaleCoordSysType(getHandle());
        return (MarginLargeScaleCoordSysType) Enum.parseUGCValue(
                MarginLargeScaleCoordSysType.class, ugcValue);
    }

    /**
     * 设置大比例尺图幅参考类型
     *
     * @param largeScaleCoordSysType 大比例尺图幅参考类型
     */
    public void setLargeScaleCoordSysType(MarginLargeScaleCoordSysType largeScaleCoordSysType) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setLargeScaleCoordSysType(MarginLargeScaleCoordSysType type)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 type参数为空
        if (largeScaleCoordSysType == null) {
            String info = InternalResource.loadString("type", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // As with the sheet type, the enum is converted after the null check, so only 0 or 1 is
        // sent to the native side.
        int ugcValue = Enum.internalGetUGCValue(largeScaleCoordSysType);
        StandardMarginNative.jni_SetLargeScaleCoordSysType(getHandle(),
                ugcValue);
    }

    /**
     * 获取公里网类型
     *
     * @return 公里网类型
     */
    public MarginKilometerGridType getKilometerGridType() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getKilometerGridType()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // The native value maps to CROSS for 0 and SOLIDLINE for 1, following the constants
        // declared in MarginKilometerGridType.
        int ugcValue = StandardMarginNative.jni_GetKilometerGridType(getHandle());
        return (MarginKilometerGridType) Enum.parseUGCValue(
                MarginKilometerGridType.class, ugcValue);
    }

    /**
     * 设置公里网类型
     *
     * @param kilometerGridType 公里网类型
     */
    public void setKilometerGridType(MarginKilometerGridType kilometerGridType) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setKilometerGridType(MarginKilometerGridType type)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 type参数为空
        if (kilometerGridType == null) {
            String info = InternalResource.loadString("type", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // The grid type is stored on its own. The grid spacings and cross length are separate
        // setters with their own positivity checks.
        int ugcValue = Enum.internalGetUGCValue(kilometerGridType);
        StandardMarginNative.jni_SetKilometerGridType(getHandle(),
                ugcValue);
    }

    /**
     * 获取图名
     *
     * @return 图名
     */
    public String getMapName() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getMapName()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The string comes straight from the native object, with no splitting, unlike the
        // list-valued getters that split on ';'.
        return StandardMarginNative.jni_GetMapName(getHandle());
    }

    /**
     * 设置图名
     *
     * @param mapName 图名
     */
    public void setMapName(String mapName) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setMapName(String mapName)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // Unlike the list setters, no null-to-empty conversion is made here, so the value is
        // handed to the native call exactly as given.
        StandardMarginNative.jni_SetMapName(getHandle(), mapName);
    }

    /**
     * 获取图号
     *
     * @return 图号
     */
    public String getSheetName() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getSheetName()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // The sheet name is read from the native object, which the String constructor builds from
        // a validated sheet name.
        return StandardMarginNative.jni_GetSheetName(getHandle());
    }

    /**
     * 获取出版单位
     *
     * @return 出版单位
     */
    public String getPublisher() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getPublisher()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // A plain single string, read with only the zero-handle check in front of it.
        return StandardMarginNative.jni_GetPublisher(getHandle());
    }

    /**
     * 设置出版单位
     *
     * @param publisher 出版单位
     */
    public void setPublisher(String publisher) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setPublisher(String publisher)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // The publisher text is passed on unchanged. Where it shows on the sheet is adjusted
        // separately through getOffset().setPublisher.
        StandardMarginNative.jni_SetPublisher(getHandle(), publisher);
    }

    /**
     * 获取保密信息
     *
     * @return 保密信息
     */
    public String getSafeInfo() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getSafeInfo()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Returned as one string, read directly from the native side like the map name.
        return StandardMarginNative.jni_GetSafeInfo(getHandle());
    }

    /**
     * 设置保密信息
     *
     * @param safeInfo 保密信息
     */
    public void setSafeInfo(String safeInfo) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setSafeInfo(String safeInfo)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Stored as given. Its text style is set through getStyle().setSafeInfo and its position
        // through getOffset().setSafeInfo.
        StandardMarginNative.jni_SetSafeInfo(getHandle(), safeInfo);
    }

    /**
     * 获取资料说明
     *
     * @return 资料说明
     */
    public String[] getInformation() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getInformation()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The native side keeps the information lines as one string. This getter and
        // setInformation both use ';' as the separator between entries.
        String str = StandardMarginNative
                .jni_GetInformation(getHandle());
        // Toolkit.splitString turns the stored string back into an array, with ';' as the
        // separator, the same one setInformation joins with.
        return Toolkit.splitString(str, ";");

    }

    /**
     * 设置资料说明
     *
     * @param information 资料说明
     */
    public void setInformation(String[] information) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setInformation(String[] information)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // A null array is stored as the empty string rather than passed on as null. The native
        // call therefore always receives a String.
        String strInformation = "";
        if (information != null) {
            // Entries are joined with ';', the separator that getInformation splits on.
            strInformation = Toolkit.joinString(information, ";");
        }
        StandardMarginNative.jni_SetInformation(getHandle(),
                strInformation);
    }

    /**
     * 获取附注
     *
     * @return 附注
     */
    public String[] getAnnotation() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getAnnotation()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The annotation lines travel as one ';'-separated string, the same scheme as the
        // information lines.
        String str = StandardMarginNative
                .jni_GetAnnotation(getHandle());
        return Toolkit.splitString(str, ";");
    }

    /**
     * 设置附注
     *
     * @param annotation 附注
     */
    public void setAnnotation(String[] annotation) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setAnnotation(String[] annotation)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // Null becomes the empty string, so clearing the annotations can be done by passing null.
        String strAnnotation = "";
        if (annotation != null) {
            strAnnotation = Toolkit.joinString(annotation, ";");
        }
        StandardMarginNative.jni_SetAnnotation(getHandle(), strAnnotation);
    }

    /**
     * 获取邻图图名信息
     *
     * @return 邻图图名信息
     */
    public String[] getNeighborMapNames() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getNeighborMapNames()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // Neighbour map names are kept natively as one string and split on ';' here, matching what
        // setNeighborMapNames joins.
        String str = StandardMarginNative
                .jni_GetNeighborMapNames(getHandle());
        return Toolkit.splitString(str, ";");
    }

    /**
     * 设置邻图图名信息
     *
     * @param neighborMapName 邻图图名信息
     */
    public void setNeighborMapNames(String[] neighborMapName) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setNeighborMapNames(String[] neighborMapName)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // A null array is stored as "", and any other array is joined with ';' before the single
        // native call.
        String strMapNeighborName = "";
        if (neighborMapName != null) {
            strMapNeighborName = Toolkit.joinString(neighborMapName, ";");
        }
        StandardMarginNative.jni_SetNeighborMapNames(getHandle(),
                strMapNeighborName);
    }

    /**
     * 获取邻图图号信息
     *
     * @return 邻图图号信息
     */
    public String[] getNeighborSheetNames() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getNeighborSheetNames()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // Neighbour sheet names come back the same way as neighbour map names: one native string
        // split on ';'.
        String str = StandardMarginNative
                .jni_GetNeighborSheetNames(getHandle());
        return Toolkit.splitString(str, ";");
    }

    /**
     * 获取资料说明行间距
     *
     * @return 资料说明行间距
     */
    public double getInformationRowSpace() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getInformationRowSpace()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // The value comes from the native object with no conversion. setInformationRowSpace only
        // ever lets positive values through.
        return StandardMarginNative.jni_GetInformationRowSpace(getHandle());
    }

    /**
     * 设置资料说明行间距
     *
     * @param value 资料说明行间距
     */
    public void setInformationRowSpace(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setInformationRowSpace(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Zero and negatives are both rejected with IllegalStateException, so only values such as
        // 0.5 or 2 reach the native call. A NaN passes this check, because every comparison with
        // NaN is false.
        StandardMarginNative.jni_SetInformationRowSpace(getHandle(),
                value);
    }

    /**
     * 获取附注行间距
     *
     * @return 附注行间距
     */
    public double getAnnotationRowSpace() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getAnnotationRowSpace()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // Read as stored. The setter below applies the same strictly positive rule as the
        // information row space.
        return StandardMarginNative.jni_GetAnnotationRowSpace(getHandle());
    }

    /**
     * 设置附注行间距
     *
     * @param value 附注行间距
     */
    public void setAnnotationRowSpace(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setAnnotationRowSpace(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Reached only for values above zero. For example 1.5 is stored, while 0 and -1 throw
        // before the native call.
        StandardMarginNative.jni_SetAnnotationRowSpace(getHandle(),
                value);
    }

    /**
     * 获取等高距
     *
     * @return 等高距
     */
    public double getContourInterval() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getContourInterval()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The stored contour interval, which unlike the spacings may be zero.
        return StandardMarginNative.jni_GetContourInterval(getHandle());
    }

    /**
     * 设置等高距
     *
     * @param value 等高距
     */
    public void setContourInterval(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setContourInterval(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value < 0
        if (value < 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The check above rejects only negatives, so 0 is accepted and stored here while -0.1
        // throws.
        StandardMarginNative.jni_SetContourInterval(getHandle(), value);
    }

    /**
     * 获取水平网格间距
     *
     * @return 水平网格间距
     */
    public double getKilometerGridHorizontalSpace() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getKilometerGridHorizontalSpace()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }
        // Returns the horizontal grid spacing as stored. The vertical spacing has its own pair of
        // methods.
        return StandardMarginNative
                .jni_GetKilometerGridHorizontalSpace(getHandle());
    }

    /**
     * 设置水平网格间距
     *
     * @param value 水平网格间距
     */
    public void setKilometerGridHorizontalSpace(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setKilometerGridHorizontalSpace(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Runs only for a strictly positive spacing, e.g. 1000. A spacing of 0 is stopped by the
        // check above.
        StandardMarginNative.jni_SetKilometerGridHorizontalSpace(
                getHandle(), value);
    }

    /**
     * 获取垂直网格间距
     *
     * @return 垂直网格间距
     */
    public double getKilometerGridVerticalSpace() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getKilometerGridVerticalSpace()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // Read directly, independent of the horizontal spacing.
        return StandardMarginNative.jni_GetKilometerGridVerticalSpace(getHandle());
    }

    /**
     * 设置垂直网格间距
     *
     * @param value 垂直网格间距
     */
    public void setKilometerGridVerticalSpace(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setKilometerGridVerticalSpace(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Same strictly positive rule as the horizontal spacing, checked separately, so the two
        // may differ.
        StandardMarginNative.jni_SetKilometerGridVerticalSpace(getHandle(),
                value);
    }

    /**
     * 获取大地坐标系分段数
     *
     * @return int
     */
    public int getSegmentCount() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getSegmentCount()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // An int read from the native object, which the setter below only ever sets to values of
        // at least 1.
        return StandardMarginNative.jni_GetSegmentCount(getHandle());
    }

    /**
     * 设置大地坐标系分段数
     *
     * @param value 分段数
     */
    public void setSegmentCount(int value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setSegmentCount(int value)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Reached only for counts of 1 or more. 0 and negative counts throw IllegalStateException
        // first.
        StandardMarginNative.jni_SetSegmentCount(getHandle(), value);
    }

    /**
     * 获取高斯投影带带号
     *
     * @return 带号
     */
    public int getZoneNumber() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getZoneNumber()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Returns the stored zone number as an int, without checking it against the coordinate
        // system.
        return StandardMarginNative.jni_GetZoneNumber(getHandle());
    }

    /**
     * 设置高斯投影带带号
     *
     * @param value 带号
     */
    public void setZoneNumber(int value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setZoneNumber(int value)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Only positive zone numbers reach the native call. 0 is rejected, and no upper limit is
        // checked here.
        StandardMarginNative.jni_SetZoneNumber(getHandle(), value);
    }

    /**
     * 获取子午线收敛角
     *
     * @return 子午线收敛角
     */
    public double getMeridianAngle() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getMeridianAngle()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // The stored angle is read back after any clamping the setter did.
        return StandardMarginNative.jni_GetMeridianAngle(getHandle());
    }

    /**
     * 设置子午线收敛角，超出 [-90, 90] 的值会被截取到该范围内
     *
     * @param value 子午线收敛角
     */
    public void setMeridianAngle(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setMeridianAngle()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Out-of-range values are clamped rather than rejected: 120 becomes 90, -95 becomes -90
        // and 45 is kept. A NaN fails both comparisons and is passed on unchanged.
        if (value < -90) {
            value = -90;
        }
        if (value > 90) {
            value = 90;
        }
        // At this point the value lies in [-90, 90] unless it was NaN.
        StandardMarginNative.jni_SetMeridianAngle(getHandle(), value);
    }

    /**
     * 获取磁偏角
     *
     * @return 磁偏角
     */
    public double getMagnetAngle() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getMagnetAngle()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Reads back the angle after the same clamping that setMeridianAngle applies.
        return StandardMarginNative.jni_GetMagnetAngle(getHandle());
    }

    /**
     * 设置磁偏角，超出 [-90, 90] 的值会被截取到该范围内
     *
     * @param value 磁偏角
     */
    public void setMagnetAngle(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setMagnetAngle(double value)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Same clamping as the meridian angle, so 100 is stored as 90 and -180 as -90, while
        // in-range values are kept.
        if (value < -90) {
            value = -90;
        }
        if (value > 90) {
            value = 90;
        }
        // The clamped value is sent. Callers that need the stored value should read it back with
        // getMagnetAngle.
        StandardMarginNative.jni_SetMagnetAngle(getHandle(), value);
    }

    /**
     * 获取边间距
     *
     * @return 边间距
     */
    public double getInsideSpace() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getInsideSpace()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Read as stored. The setter accepts only values above zero.
        return StandardMarginNative.jni_GetInsideSpace(getHandle());
    }

    /**
     * 设置边间距
     *
     * @param value 边间距
     */
    public void setInsideSpace(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setInsideSpace(double value)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Only positive spacings get here. Both zero and negative inputs throw
        // IllegalStateException.
        StandardMarginNative.jni_SetInsideSpace(getHandle(), value);
    }

    /**
     * 获取边框线宽度
     *
     * @return 边框线宽度
     */
    public double getOuterBoxLineWidth() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getOuterBoxLineWidth()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Returns the stored line width, which the setter keeps strictly positive.
        return StandardMarginNative
                .jni_GetOuterBoxLineWidth(getHandle());
    }

    /**
     * 设置边框线宽度
     *
     * @param value 边框线宽度
     */
    public void setOuterBoxLineWidth(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setOuterBoxLineWidth(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // The width is sent only after the positive check. For example 0.2 is stored and 0 throws.
        StandardMarginNative.jni_SetOuterBoxLineWidth(getHandle(),
                value);
    }

    /**
     * 获取公里格网交叉线长度
     *
     * @return 公里格网交叉线长度
     */
    public double getCrossLength() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("getCrossLength()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Reads the cross length, a setting that goes with the kilometer grid type and its
        // spacings.
        return StandardMarginNative.jni_GetCrossLength(getHandle());
    }

    /**
     * 设置公里格网交叉线长度
     *
     * @param value 公里格网交叉线长度
     */
    public void setCrossLength(double value) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setCrossLength(double value)", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // 异常2 value <= 0
        if (value <= 0) {
            String info = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Only a positive length reaches the native call, following the same rule as the spacings.
        StandardMarginNative.jni_SetCrossLength(getHandle(), value);
    }

    /**
     * 是否生成经纬度注记
     *
     * @return 是否生成经纬度注记
     */
    public boolean isCreateLonLatText() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("isCreateLonLatText()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Returns the stored flag. Unlike the element visibility flags, it is not stored per
        // MarginElementType.
        return StandardMarginNative.jni_IsCreateLonLatText(getHandle());
    }

    /**
     * 设置是否生成经纬度注记
     *
     * @param bValue 是否生成经纬度注记
     */
    public void setIsCreateLonLatText(boolean bValue) {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setIsCreateLonLatText(boolean bValue)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(info);
        }
        // The flag is passed straight through, with only the zero-handle check in front of it.
        StandardMarginNative.jni_SetIsCreateLonLatText(getHandle(),
                bValue);
    }

    /**
     * Releasing is refused, with UnsupportedOperationException, for objects whose
     * getIsDisposable() is false. A second dispose() on a disposable object does nothing, because
     * the handle is already zero.
     */
    @Override
    public void dispose() {
        if (!getIsDisposable()) {
            String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
                    "data_resources");
            throw new UnsupportedOperationException(info);
        }

        if (getHandle() != 0) {
            // The native object is deleted while the handle is still known. clearHandle runs after
            // this because it zeroes the handle, and calling it first would leave nothing to
            // delete.
            StandardMarginNative.jni_Delete(getHandle());
            // Clears the cached offset, style and coordinate system views along with the handle,
            // so objects handed out earlier no longer refer to the freed native object.
            clearHandle();
        }
    }

    /**
     * 显示所有要素
     */
    public void showAllElements() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("showAllElements()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }
        // Sets every element visible in one native call. A later set(type, false) can still hide
        // individual elements.
        StandardMarginNative.jni_ShowAllElements(getHandle());
    }

    /**
     * 隐藏所有要素
     */
    public void hideAllElements() {
        // 异常1 对象被释放
        if (getHandle() == 0) {
            String info = InternalResource.loadString("hideAllElements()", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(info);
        }

        // Opposite of showAllElements(). It is usually followed by set(type, true) for the
        // elements that should stay visible.
        StandardMarginNative.jni_HideAllElements(getHandle());
    }

    /**
     * 用于自动生成图幅标准图号的方法。
     *
     * @param bottomLeft 左下角的位置。
     * @param scaleType 要生成的图比例尺类型。
     * @return 返回生成的图幅标准图号。
     */
    public static String computeSheetName(Point2D bottomLeft, MarginScaleType scaleType){
        // Static, so no handle check applies. Only scaleType is validated, and a null bottomLeft
        // fails at getX() with NullPointerException.
        if (scaleType == null) {
            String info = InternalResource.loadString("scaleType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }
        // The corner is split into x and y, and the scale is sent as its native value, e.g. 100000
        // for SCALE_100000. The resulting sheet name is produced on the native side.
        return StandardMarginNative.jni_ComputeSheetName(bottomLeft.getX(),bottomLeft.getY(),Enum.internalGetUGCValue(scaleType));
    }

    /**
     * 根据出图框创建图框数据集
     *
     * @param datasource         选择要创建数据集的数据源
     * @param dataSetName        数据集名称
     * @param standardMargin 出图框
     * @return 矢量数据集
     */
    public static DatasetVector createStandardMarginDataset(
            Datasource datasource, String dataSetName,
            StandardMargin standardMargin) {

        // 异常1 datasource为空
        if (datasource == null) {
            String info = InternalResource.loadString("datasource", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(info);
        }

        // 异常2 datasource 已被释放
        long dataSourceHandle = datasource.getHandle();
        // The datasource handle is checked before getDatasets() is used for the name test, so a
        // disposed datasource is reported as such and not as a taken name.
        if (dataSourceHandle == 0) {
            String info = InternalResource.loadString("datasource", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // 异常3 数据集名被占用
        if (!datasource.getDatasets().isAvailableDatasetName(dataSetName)) {
            // A name the datasets collection reports as unavailable is rejected before the margin
            // argument is even looked at, so an occupied name is reported even when standardMargin
            // is null.
            String info = InternalResource.loadString("datasetName", "Datasets_NameIsOccupied",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // 异常4 standardMargin为空
        if (standardMargin == null) {
            String info = InternalResource.loadString("standardMargin", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(info);
        }

        // 异常5 standardMargin已被释放 获取Handle
        long standardMarginHandle = standardMargin.getHandle();
        // The margin's handle is read through its own getHandle(). Zero means it was disposed, and
        // it is rejected as an invalid argument.
        if (standardMarginHandle == 0) {
            String info = InternalResource.loadString("standardMargin", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(info);
        }

        // 方法调用
        DatasetVector result = null;
        // The native side builds the dataset from the datasource handle, the name and the margin
        // handle. A zero result means nothing was created, and the method then returns null.
        long datasetHandle = ToolkitNative.jni_creatStandardMargin(dataSourceHandle, dataSetName, standardMarginHandle);
        if (datasetHandle != 0) {
            // The new handle is wrapped and registered with the datasource's Datasets through the
            // static add. Only a successful creation reaches this branch, so a failed call leaves
            // the collection unchanged.
            result = DatasetVector.createInstance(datasetHandle, datasource);
            Datasets datasets = datasource.getDatasets();
            // 将新建的数据集加入数据源的数据集集合
            Datasets.add(datasets, result);

        }

        // Runs after the native call on both the success and the null path, so the margin stays
        // referenced while its handle is used.
        InternalHandleDisposable.makeSureNativeObjectLive(standardMargin);
        return result;
    }


    //	------------------------------------------------------------OffSet-------------------------------------------------------------------//
    public class MarginOffset extends InternalHandle {

        /**
         * Text offsets are read and written through the handle of the enclosing StandardMargin.
         * Each getter fills a two-slot array as width then height and returns a new Size2D, and
         * each setter sends the width and height of its argument. The constructor is private, so
         * instances come only from getOffset().
         */
        private MarginOffset(long handle) {
            setHandle(handle);
        }

        /**
         * 获取附注显示位置偏移
         *
         * @return 附注显示位置偏移
         */
        public Size2D getAnnotation() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getAnnotation()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // Slot 0 becomes the width and slot 1 the height. A fill of {2.0, -1.5} gives width
            // 2.0 and height -1.5, and no sign check is made on offsets.
            double[] value = new double[2];
            StandardMarginNative.jni_GetAnnotationOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置附注显示位置偏移
         *
         * @param annotation 附注显示位置偏移
         */
        public void setAnnotation(Size2D annotation) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setAnnotation(Size2D annotation)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // Width and height are read from the argument and sent as two doubles, so the caller's
            // Size2D is not kept. A null argument fails here with NullPointerException.
            double width = annotation.getWidth();
            double height = annotation.getHeight();
            StandardMarginNative.jni_SetAnnotationOffset(
                    getHandle(), width, height);

        }

        /**
         * 获取基本比例尺显示位置偏移
         *
         * @return 基本比例尺显示位置偏移
         */
        public Size2D getBasicScale() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getBasicScale()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            // Same two-slot read as the other offsets, and the returned Size2D is a new object
            // that does not write back.
            StandardMarginNative.jni_GetBasicScaleOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置基本比例尺显示位置偏移
         *
         * @param basicScale 基本比例尺显示位置偏移
         */
        public void setBasicScale(Size2D basicScale) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setBasicScale(Size2D basicScale)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = basicScale.getWidth();
            double height = basicScale.getHeight();
            // Only the two numbers are stored natively. Later changes to basicScale have no effect
            // unless it is set again.
            StandardMarginNative.jni_SetBasicScaleOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取左下角处图号显示位置偏移
         *
         * @return 左下角处图号显示位置偏移
         */
        public Size2D getBottomLeftSheetName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getBottomLeftSheetName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            // Each corner and each text element has its own pair of native calls, so moving one
            // label does not move the others.
            StandardMarginNative.jni_GetBottomLeftSheetNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置左下角处图号显示位置偏移
         *
         * @param bottomLeftSheetName 左下角处图号显示位置偏移
         */
        public void setBottomLeftSheetName(Size2D bottomLeftSheetName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setBottomLeftSheetName(Size2D bottomLeftSheetName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = bottomLeftSheetName.getWidth();
            double height = bottomLeftSheetName.getHeight();
            StandardMarginNative.jni_SetBottomLeftSheetNameOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取右下角处图号显示位置偏移
         *
         * @return 右下角处图号显示位置偏移
         */
        public Size2D getBottomRightSheetName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getBottomRightSheetName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetBottomRightSheetNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;

        }

        /**
         * 设置右下角处图号显示位置偏移
         *
         * @param bottomRightSheetName 右下角处图号显示位置偏移
         */
        public void setBottomRightSheetName(Size2D bottomRightSheetName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setBottomRightSheetName(Size2D bottomRightSheetName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = bottomRightSheetName.getWidth();
            double height = bottomRightSheetName.getHeight();
            StandardMarginNative.jni_SetBottomRightSheetNameOffset(
                    getHandle(), width, height);

        }

        /**
         * 获取资料说明显示位置偏移
         *
         * @return 资料说明显示位置偏移
         */
        public Size2D getInformation() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getInformation()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            // Fills width then height for the information block's offset. It is independent of
            // getInformationRowSpace, which controls spacing between lines.
            StandardMarginNative.jni_GetInformationOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置资料说明显示位置偏移
         *
         * @param information 资料说明显示位置偏移
         */
        public void setInformation(Size2D information) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setInformation(Size2D information)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = information.getWidth();
            double height = information.getHeight();
            StandardMarginNative.jni_SetInformationOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取出版单位显示位置偏移
         *
         * @return 出版单位显示位置偏移
         */
        public Size2D getPublisher() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getPublisher()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetPublisherOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置出版单位显示位置偏移
         *
         * @param publisher 出版单位显示位置偏移
         */
        public void setPublisher(Size2D publisher) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setPublisher(Size2D publisher)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = publisher.getWidth();
            double height = publisher.getHeight();
            StandardMarginNative.jni_SetPublisherOffset(
                    getHandle(), width, height);

        }

        /**
         * 获取保密级别显示位置偏移
         *
         * @return 保密级别显示位置偏移
         */
        public Size2D getSafeInfo() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getSafeInfo()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetSafeInfoOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置保密级别显示位置偏移
         *
         * @param safeInfo 保密级别显示位置偏移
         */
        public void setSafeInfo(Size2D safeInfo) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setSafeInfo(Size2D safeInfo)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = safeInfo.getWidth();
            double height = safeInfo.getHeight();
            StandardMarginNative.jni_SetSafeInfoOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取比例尺、保密级别与附注的显示位置偏移
         *
         * @return 比例尺、保密级别与附注的显示位置偏移
         */
        public Size2D getTextScale() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTextScale()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            // One offset serves the scale, security level and annotation text together, per the
            // method's documentation, so one call moves all three.
            StandardMarginNative.jni_GetTextScaleOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置比例尺、保密级别与附注的显示位置偏移
         *
         * @param textScale 比例尺、保密级别与附注的显示位置偏移
         */
        public void setTextScale(Size2D textScale) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTextScale(Size2D textScaleOffset)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = textScale.getWidth();
            double height = textScale.getHeight();
            StandardMarginNative.jni_SetTextScaleOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取左上角处图号显示位置偏移
         *
         * @return 左上角处图号显示位置偏移
         */
        public Size2D getTopLeftSheetName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTopLeftSheetName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            // The native function names for the top-left, top-right and top-center sheet-name
            // offsets are spelled as shown and must be kept that way when calling them.
            StandardMarginNative.jni_GetTopLeftSheepNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;


        }

        /**
         * 设置左上角处图号显示位置偏移
         *
         * @param topLeftSheetName 左上角处图号显示位置偏移
         */
        public void setTopLeftSheetName(Size2D topLeftSheetName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTopLeftSheetName(Size2D topLeftSheetName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = topLeftSheetName.getWidth();
            double height = topLeftSheetName.getHeight();
            StandardMarginNative.jni_SetTopLeftSheepNameOffset(
                    getHandle(), width, height);

        }

        /**
         * 获取右上角处图号显示位置偏移
         *
         * @return 右上角处图号显示位置偏移
         */
        public Size2D getTopRightSheetName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTopRightSheetName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetTopRightSheepNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置右上角处图号显示位置偏移
         *
         * @param topRightSheetName 右上角处图号显示位置偏移
         */
        public void setTopRightSheetName(Size2D topRightSheetName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTopRightSheetName(Size2D topRightSheetName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = topRightSheetName.getWidth();
            double height = topRightSheetName.getHeight();
            StandardMarginNative.jni_SetTopRightSheepNameOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取顶部中心位置图号显示位置偏移
         *
         * @return 顶部中心位置图号显示位置偏移
         */
        public Size2D getTopCenterSheetName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTopCenterSheetName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            // Top-center sheet name and top-center map name have separate native offsets and can
            // be set independently.
            StandardMarginNative.jni_GetTopCenterSheepNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置顶部中心位置图号显示位置偏移
         *
         * @param topCenterSheetName 顶部中心位置图号显示位置偏移
         */
        public void setTopCenterSheetName(Size2D topCenterSheetName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTopCenterSheetName(Size2D topCenterSheetName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = topCenterSheetName.getWidth();
            double height = topCenterSheetName.getHeight();
            StandardMarginNative.jni_SetTopCenterSheepNameOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取顶部中心位置地图名称显示位置偏移
         *
         * @return 顶部中心位置地图名称显示位置偏移
         */
        public Size2D getTopCenterMapName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTopCenterMapName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetTopCenterMapNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置顶部中心位置地图名称显示位置偏移
         *
         * @param topCenterMapName 顶部中心位置地图名称显示位置偏移
         */
        public void setTopCenterMapName(Size2D topCenterMapName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTopCenterMapName(Size2D topCenterMapName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = topCenterMapName.getWidth();
            double height = topCenterMapName.getHeight();
            StandardMarginNative.jni_SetTopCenterMapNameOffset(
                    getHandle(), width, height);
        }

        /**
         * 获取右上角处地图名称显示位置偏移
         *
         * @return 右上角处地图名称显示位置偏移
         */
        public Size2D getTopRightMapName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTopRightMapName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetTopRightMapNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;


        }

        /**
         * 设置右上角处地图名称显示位置偏移
         *
         * @param topRightMapName 右上角处地图名称显示位置偏移
         */
        public void setTopRightMapName(Size2D topRightMapName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTopRightMapName(Size2D topRightMapName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = topRightMapName.getWidth();
            double height = topRightMapName.getHeight();
            StandardMarginNative.jni_SetTopRightMapNameOffset(
                    getHandle(), width, height);


        }

        /**
         * 获取左上角处地图名称显示位置偏移
         *
         * @return 左上角处地图名称显示位置偏移
         */
        public Size2D getTopLeftMapName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTopLeftMapName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetTopLeftMapNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置左上角处地图名称显示位置偏移
         *
         * @param topLeftMapName 左上角处地图名称显示位置偏移
         */
        public void setTopLeftMapName(Size2D topLeftMapName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTopLeftMapName(Size2D topLeftMapName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = topLeftMapName.getWidth();
            double height = topLeftMapName.getHeight();
            StandardMarginNative.jni_SetTopLeftMapNameOffset(
                    getHandle(), width, height);

        }

        /**
         * 获取左下角处地图名称显示位置偏移
         *
         * @return 左下角处地图名称显示位置偏移
         */
        public Size2D getBottomLeftMapName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getBottomLeftMapName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            StandardMarginNative.jni_GetBottomLeftMapNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置左下角处地图名称显示位置偏移
         *
         * @param bottomLeftMapName 左下角处地图名称显示位置偏移
         */
        public void setBottomLeftMapName(Size2D bottomLeftMapName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setBottomLeftMapName(Size2D bottomLeftMapName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = bottomLeftMapName.getWidth();
            double height = bottomLeftMapName.getHeight();
            StandardMarginNative.jni_SetBottomLeftMapNameOffset(
                    getHandle(), width, height);

        }

        /**
         * 获取右下角处地图名称显示位置偏移
         *
         * @return 右下角处地图名称显示位置偏移
         */
        public Size2D getBottomRightMapName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getBottomRightMapName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double[] value = new double[2];
            // Last of the corner map-name offsets, read with the same width-then-height layout as
            // all the others.
            StandardMarginNative.jni_GetBottomRightMapNameOffset(
                    getHandle(), value);
            Size2D offset = new Size2D();
            offset.setWidth(value[0]);
            offset.setHeight(value[1]);
            return offset;
        }

        /**
         * 设置右下角处地图名称显示位置偏移
         *
         * @param bottomRightMapName 右下角处地图名称显示位置偏移
         */
        public void setBottomRightMapName(Size2D bottomRightMapName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setBottomRightMapName(Size2D bottomRightMapName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            double width = bottomRightMapName.getWidth();
            double height = bottomRightMapName.getHeight();
            StandardMarginNative.jni_SetBottomRightMapNameOffset(
                    getHandle(), width, height);

        }

    }

    //	---------------------------------------------------MarginStyle---------------------------------------------------------//
    public class MarginStyle extends InternalHandle {

        /**
         * Cached TextStyle wrappers, one per styled element, each filled on first access by its
         * getter and released in clearHandle. m_kilometer and m_hundredKilometer are released
         * there too, though no getter in this class fills them.
         */
        private TextStyle m_mapName = null;
        private TextStyle m_sheetName = null;
        private TextStyle m_publisher = null;
        private TextStyle m_safeInfo = null;
        private TextStyle m_information = null;
        private TextStyle m_annotation = null;
        private TextStyle m_neighborMapNames = null;
        private TextStyle m_neighborSheetNames = null;
        private TextStyle m_textScale = null;
        private TextStyle m_kilometer = null;
        private TextStyle m_hundredKilometer = null;
        private TextStyle m_cornerSheetName = null;
        private TextStyle m_cornerMapName = null;
        private TextStyle m_longitudeAndLatitude = null;
        private TextStyle m_basicScale = null;

        /**
         * Shares the enclosing margin's handle, and only getStyle() creates it. Getters cache each
         * TextStyle, and setters send the argument's handle without replacing the cached wrapper,
         * so a wrapper fetched earlier stays the one returned.
         */
        private MarginStyle(long handle) {
            setHandle(handle);
        }

        /**
         * 获取附注风格
         *
         * @return 附注风格
         */
        public TextStyle getAnnotation() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getAnnotation()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            // The wrapper is created only if the native side returns a non-zero style handle.
            // Otherwise null is returned and the lookup repeats on the next call.
            if (m_annotation == null) {
                long jniAnnotation = StandardMarginNative.jni_GetAnnotationStyle(getHandle());
                if (jniAnnotation != 0) {
                    m_annotation = TextStyle.createInstance(jniAnnotation);
                }
            }
            return m_annotation;
        }

        /**
         * 设置附注风格
         *
         * @param annotation 附注风格
         */
        public void setAnnotation(TextStyle annotation) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setAnnotation(TextStyle annotation)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 annotation为null
            if (annotation == null) {
                String info = InternalResource.loadString("annotation", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (annotation.getHandle() == 0) {
                String info = InternalResource.loadString("annotation", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            // The argument was checked for null and for a zero handle, so only a live style handle
            // is passed to the native setter.
            StandardMarginNative.jni_SetAnnotationStyle(getHandle(),
                    annotation.getHandle());
        }

        /**
         * 获取基本比例尺风格
         *
         * @return 基本比例尺风格
         */
        public TextStyle getBasicScale() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getBasicScale()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            // Same lazy lookup as the annotation style. Once a wrapper exists, later calls skip
            // the native call entirely.
            if (m_basicScale == null) {
                long jniBasicScale = StandardMarginNative.jni_GetBasicScaleStyle(getHandle());
                if (jniBasicScale != 0) {
                    m_basicScale = TextStyle.createInstance(jniBasicScale);
                }
            }
            return m_basicScale;

        }

        /**
         * 设置基本比例尺风格
         *
         * @param basicScale 基本比例尺风格
         */
        public void setBasicScale(TextStyle basicScale) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setBasicScale(TextStyle basicScale)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 basicScale为null
            if (basicScale == null) {
                String info = InternalResource.loadString("basicScale", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (basicScale.getHandle() == 0) {
                String info = InternalResource.loadString("basicScale", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetBasicScaleStyle(
                    getHandle(), basicScale.getHandle());
        }

        /**
         * 获取四角地图名称风格
         *
         * @return 四角地图名称风格
         */
        public TextStyle getCornerMapName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getCornerMapName()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_cornerMapName == null) {
                long jniCornerMapName = StandardMarginNative.jni_GetCornerMapNameStyle(getHandle());
                if (jniCornerMapName != 0) {
                    m_cornerMapName = TextStyle.createInstance(jniCornerMapName);
                }
            }
            return m_cornerMapName;
        }

        /**
         * 设置四角地图名称风格
         *
         * @param cornerMapName 四角地图名称风格
         */
        public void setCornerMapName(TextStyle cornerMapName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setCornerMapName(TextStyle cornerMapName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 cornerMapName为null
            if (cornerMapName == null) {
                String info = InternalResource.loadString("cornerMapName", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (cornerMapName.getHandle() == 0) {
                String info = InternalResource.loadString("cornerMapName", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            // Sends the style's handle for the corner map names. The cached m_cornerMapName is not
            // replaced by this call.
            StandardMarginNative.jni_SetCornerMapNameStyle(getHandle(),
                    cornerMapName.getHandle());
        }

        /**
         * 获取四角图号风格
         *
         * @return 四角图号风格
         */
        public TextStyle getCornerSheetName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getCornerSheetName()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_cornerSheetName == null) {
                long jniCornerSheetName = StandardMarginNative.jni_GetCornerSheetNameStyle(getHandle());
                if (jniCornerSheetName != 0) {
                    m_cornerSheetName = TextStyle.createInstance(jniCornerSheetName);
                }
            }

            return m_cornerSheetName;
        }

        /**
         * 设置四角图号风格
         *
         * @param cornerSheetName 四角图号风格
         */
        public void setCornerSheetName(TextStyle cornerSheetName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setCornerSheetName(TextStyle cornerSheetName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 cornerSheetName为null
            if (cornerSheetName == null) {
                String info = InternalResource.loadString("cornerSheetName", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (cornerSheetName.getHandle() == 0) {
                String info = InternalResource.loadString("cornerSheetName", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetCornerSheetNameStyle(getHandle(),
                    cornerSheetName.getHandle());
        }

        /**
         * 获取资料说明风格
         *
         * @return 资料说明风格
         */
        public TextStyle getInformation() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getInformation()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_information == null) {
                // Fetched from the native side once, and after that the same TextStyle object is
                // returned until clearHandle.
                long jniInformation = StandardMarginNative.jni_GetInformationStyle(getHandle());
                if (jniInformation != 0) {
                    m_information = TextStyle.createInstance(jniInformation);
                }
            }
            return m_information;
        }

        /**
         * 设置资料说明风格
         *
         * @param information 资料说明风格
         */
        public void setInformation(TextStyle information) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setInformation(TextStyle information)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 information为null
            if (information == null) {
                String info = InternalResource.loadString("information", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (information.getHandle() == 0) {
                String info = InternalResource.loadString("information", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetInformationStyle(
                    getHandle(), information.getHandle());
        }

        /**
         * 获取经纬度风格
         *
         * @return 经纬度风格
         */
        public TextStyle getLongitudeAndLatitude() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getLongitudeAndLatitude()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_longitudeAndLatitude == null) {
                // A zero native result leaves the field null, so callers must allow for a null
                // style.
                long jniLongitudeAndLatitude = StandardMarginNative
                        .jni_GetLongitudeAndLatitudeStyle(getHandle());
                if (jniLongitudeAndLatitude != 0) {
                    m_longitudeAndLatitude = TextStyle.createInstance(jniLongitudeAndLatitude);
                }
            }
            return m_longitudeAndLatitude;
        }

        /**
         * 设置经纬度风格
         *
         * @param longitudeAndLatitude 经纬度风格
         */
        public void setLongitudeAndLatitude(TextStyle longitudeAndLatitude) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setLongitudeAndLatitude(TextStyle longitudeAndLatitude)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 longitudeAndLatitude为null
            if (longitudeAndLatitude == null) {
                String info = InternalResource.loadString("longitudeAndLatitude", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (longitudeAndLatitude.getHandle() == 0) {
                String info = InternalResource.loadString("longitudeAndLatitude", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetLongitudeAndLatitudeStyle(
                    getHandle(), longitudeAndLatitude.getHandle());
        }

        /**
         * 获取地图名称风格
         *
         * @return 地图名称风格
         */
        public TextStyle getMapName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getMapName()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_mapName == null) {
                long jniMapName = StandardMarginNative.jni_GetMapNameStyle(getHandle());
                if (jniMapName != 0) {
                    m_mapName = TextStyle.createInstance(jniMapName);
                }
            }
            return m_mapName;
        }

        /**
         * 设置地图名称风格
         *
         * @param mapName 地图名称风格
         */
        public void setMapName(TextStyle mapName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setMapName(TextStyle mapName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 mapName为null
            if (mapName == null) {
                String info = InternalResource.loadString("mapName", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (mapName.getHandle() == 0) {
                String info = InternalResource.loadString("mapName", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            // Only the handle of mapName reaches the native setter. The Java TextStyle stays with
            // the caller.
            StandardMarginNative.jni_SetMapNameStyle(getHandle(),
                    mapName.getHandle());
        }

        /**
         * 获取邻接图幅名称风格
         *
         * @return 邻接图幅名称风格
         */
        public TextStyle getNeighborMapNames() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getNeighborMapName()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_neighborMapNames == null) {
                long jniNeighborMapNames = StandardMarginNative
                        .jni_GetNeighborMapNamesStyle(getHandle());
                if (jniNeighborMapNames != 0) {
                    m_neighborMapNames = TextStyle.createInstance(jniNeighborMapNames);
                }
            }
            return m_neighborMapNames;
        }

        /**
         * 设置邻接图幅名称风格
         *
         * @param neighborMapNames 邻接图幅名称风格
         */
        public void setNeighborMapNames(TextStyle neighborMapNames) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setNeighborMapNames(TextStyle neighborMapNames)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 neighborMapNames为null
            if (neighborMapNames == null) {
                String info = InternalResource.loadString("neighborMapNames", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (neighborMapNames.getHandle() == 0) {
                String info = InternalResource.loadString("neighborMapNames", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetNeighborMapNamesStyle(
                    getHandle(), neighborMapNames.getHandle());
        }

        /**
         * 获取邻接图幅图号风格
         *
         * @return 邻接图幅图号风格
         */
        public TextStyle getNeighborSheetNames() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getNeighborSheetNames()",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // Lazy lookup for the neighbour sheet-name style, cached separately from the neighbour
            // map-name style.
            if (m_neighborSheetNames == null) {
                long jniNeighborSheetNames = StandardMarginNative
                        .jni_GetNeighborSheetNamesStyle(getHandle());
                if (jniNeighborSheetNames != 0) {
                    m_neighborSheetNames = TextStyle.createInstance(jniNeighborSheetNames);
                }
            }
            return m_neighborSheetNames;
        }

        /**
         * 设置邻接图幅图号风格
         *
         * @param neighborSheetNames 邻接图幅图号风格
         */
        public void setNeighborSheetNames(TextStyle neighborSheetNames) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setNeighborSheetNames(TextStyle neighborSheetNames)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 neighborSheetNames为null
            if (neighborSheetNames == null) {
                String info = InternalResource.loadString("neighborSheetNames", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (neighborSheetNames.getHandle() == 0) {
                String info = InternalResource.loadString("neighborSheetNames", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetNeighborSheetNamesStyle(
                    getHandle(), neighborSheetNames.getHandle());
        }

        /**
         * 获取出版单位风格
         *
         * @return 出版单位风格
         */
        public TextStyle getPublisher() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getPublisher()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_publisher == null) {
                long jniPublisher = StandardMarginNative.jni_GetPublisherStyle(getHandle());
                if (jniPublisher != 0) {
                    m_publisher = TextStyle.createInstance(jniPublisher);
                }
            }
            return m_publisher;
        }

        /**
         * 设置出版单位风格
         *
         * @param publisher 出版单位风格
         */
        public void setPublisher(TextStyle publisher) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setPublisher(TextStyle publisher)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 publisher为null
            if (publisher == null) {
                String info = InternalResource.loadString("publisher", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (publisher.getHandle() == 0) {
                String info = InternalResource.loadString("publisher", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            // The publisher style is set by handle after the two argument checks, like every other
            // style setter here.
            StandardMarginNative.jni_SetPublisherStyle(getHandle(),
                    publisher.getHandle());

        }

        /**
         * 获取保密信息风格
         *
         * @return 保密信息风格
         */
        public TextStyle getSafeInfo() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getSafeInfo()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_safeInfo == null) {
                long jniSafeInfo = StandardMarginNative.jni_GetSafeInfoStyle(getHandle());
                if (jniSafeInfo != 0) {
                    m_safeInfo = TextStyle.createInstance(jniSafeInfo);
                }
            }
            return m_safeInfo;
        }

        /**
         * 设置保密信息风格
         *
         * @param safeInfo 保密信息风格
         */
        public void setSafeInfo(TextStyle safeInfo) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setSafeInfo(TextStyle safeInfo)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 safeInfo为null
            if (safeInfo == null) {
                String info = InternalResource.loadString("safeInfo", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (safeInfo.getHandle() == 0) {
                String info = InternalResource.loadString("safeInfo", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetSafeInfoStyle(getHandle(),
                    safeInfo.getHandle());

        }

        /**
         * 获取图号风格
         *
         * @return 图号风格
         */
        public TextStyle getSheetName() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getSheetName()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_sheetName == null) {
                // The sheet-name style is separate from the corner sheet-name style, which has its
                // own getter and cache.
                long jniSheetName = StandardMarginNative.jni_GetSheetNameStyle(getHandle());
                if (jniSheetName != 0) {
                    m_sheetName = TextStyle.createInstance(jniSheetName);
                }
            }
            return m_sheetName;
        }

        /**
         * 设置图号风格
         *
         * @param sheetName 图号风格
         */
        public void setSheetName(TextStyle sheetName) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setSheetName(TextStyle sheetName)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 sheetName为null
            if (sheetName == null) {
                String info = InternalResource.loadString("sheetName", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (sheetName.getHandle() == 0) {
                String info = InternalResource.loadString("sheetName", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            StandardMarginNative.jni_SetSheetNameStyle(getHandle(),
                    sheetName.getHandle());
        }

        /**
         * 获取比例尺、保密级别和附注的风格
         *
         * @return 比例尺、保密级别和附注的风格
         */
        public TextStyle getTextScale() {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("getTextScale()", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalStateException(info);
            }

            if (m_textScale == null) {
                long jniTextScale = StandardMarginNative.jni_GetTextScaleStyle(getHandle());
                if (jniTextScale != 0) {
                    m_textScale = TextStyle.createInstance(jniTextScale);
                }
            }
            return m_textScale;

        }

        /**
         * 设置比例尺、保密级别和附注的风格
         *
         * @param textScale 比例尺、保密级别和附注的风格
         */
        public void setTextScale(TextStyle textScale) {
            // 异常1 对象被释放
            if (getHandle() == 0) {
                String info = InternalResource.loadString("setTextScale(TextStyle textScale)",
                        "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(info);
            }

            // 异常2 textScale为null
            if (textScale == null) {
                String info = InternalResource.loadString("textScale", "Global_ArgumentNull",
                        "data_resources");
                throw new NullPointerException(info);
            }

            // 异常3 已被释放
            if (textScale.getHandle() == 0) {
                String info = InternalResource.loadString("textScale", "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(info);
            }

            // Sends the shared style for the scale, security level and annotation text described
            // in the Javadoc.
            StandardMarginNative.jni_SetTextScaleStyle(getHandle(),
                    textScale.getHandle());
        }

        @Override
        protected void clearHandle() {
            // The handle is zeroed before the wrappers are released, so any call on this view from
            // now on fails its zero-handle check. Each non-null cached TextStyle then has
            // clearHandle called and its field set to null.
            setHandle(0);
            if (m_mapName != null) {
                m_mapName.clearHandle();
                m_mapName = null;
            }
            if (m_sheetName != null) {
                m_sheetName.clearHandle();
                m_sheetName = null;
            }
            if (m_publisher != null) {
                m_publisher.clearHandle();
                m_publisher = null;
            }
            if (m_safeInfo != null) {
                m_safeInfo.clearHandle();
                m_safeInfo = null;
            }
            if (m_information != null) {
                m_information.clearHandle();
                m_information = null;
            }
            if (m_annotation != null) {
                m_annotation.clearHandle();
                m_annotation = null;
            }
            if (m_neighborMapNames != null) {
                m_neighborMapNames.clearHandle();
                m_neighborMapNames = null;
            }
            if (m_neighborSheetNames != null) {
                m_neighborSheetNames.clearHandle();
                m_neighborSheetNames = null;
            }
            if (m_textScale != null) {
                m_textScale.clearHandle();
                m_textScale = null;
            }
            if (m_kilometer != null) {
                m_kilometer.clearHandle();
                m_kilometer = null;
            }
            if (m_hundredKilometer != null) {
                m_hundredKilometer.clearHandle();
                m_hundredKilometer = null;
            }
            if (m_cornerSheetName != null) {
                m_cornerSheetName.clearHandle();
                m_cornerSheetName = null;
            }
            if (m_cornerMapName != null) {
                m_cornerMapName.clearHandle();
                m_cornerMapName = null;
            }
            if (m_longitudeAndLatitude != null) {
                m_longitudeAndLatitude.clearHandle();
                m_longitudeAndLatitude = null;
            }
            if (m_basicScale != null) {
                m_basicScale.clearHandle();
                m_basicScale = null;
            }
        }

    }

    //-------------------------------------------------------MarginElementType----------------------------------------------------------//

    /**
     * 图框内部要素类型
     */
    public static class MarginElementType extends Enum {
        /**
         * Each constant passes the same number as value and native value. The numbers are distinct
         * powers of two, from 1 (SCALE) up to 2097152 (NEIGHBOR_MAP_NAME), and get/set send them
         * unchanged.
         */
        private MarginElementType(int _value, int _ugcValue) {
            super(_value, _ugcValue);
        }

        /*
         * Gets map scale item.
         */
        public static final MarginElementType SCALE = new MarginElementType(1, 1);
        /*
         * Gets map name item.
         */
        public static final MarginElementType MAPNAME = new MarginElementType(2, 2);
        /*
         * Gets data information item.
         */
        public static final MarginElementType INFORMATION = new MarginElementType(4, 4);
        /*
         * Gets publisher name item.
         */
        public static final MarginElementType PUBLISHER = new MarginElementType(16, 16);
        /*
         * Gets kilometer grid item.
         */
        public static final MarginElementType GRID = new MarginElementType(32, 32);
        /*
         * Gets neighbor table item.
         */
        public static final MarginElementType NEIGHBORTABLE = new MarginElementType(64, 64);
        /*
         * Gets altimeter item.
         */
        public static final MarginElementType ALTIMETER = new MarginElementType(128, 128);
        /*
         * Gets depth gauge item.
         */
        public static final MarginElementType DEPTHGAUGE = new MarginElementType(256, 256);
        /*
         * Gets slope gauge item.
         */
        public static final MarginElementType SLOPERULER = new MarginElementType(512, 512);
        /*
         * Gets neighbor kilometer grid item.
         */
        public static final MarginElementType NEIGHBOR_KILOMETER_GRID = new MarginElementType(1024, 1024);
        /*
         * Gets three north graph item.
         */
        public static final MarginElementType THREE_NORTH_GRAPH = new MarginElementType(2048, 2048);
        /*
         * Gets annotations item.
         */
        public static final MarginElementType ANNOTATIONS = new MarginElementType(4096, 4096);
        /*
         * Gets map number item.
         */
        public static final MarginElementType MAPNUMBER = new MarginElementType(8192, 8192);
        /*
         * Gets security information item.
         */
        public static final MarginElementType SAFEINFO = new MarginElementType(16384, 16384);
        /*
         * Gets basic scale item.
         */
        public static final MarginElementType BASICSCALE = new MarginElementType(32768, 32768);
        /*
         * Gets text scale item.
         */
        public static final MarginElementType TEXTSCALE = new MarginElementType(65536, 65536);
        /*
         * Gets sea scale item.
         */
        public static final MarginElementType SEASCALE = new MarginElementType(131072, 131072);
        /*
         * Gets corner map number item.
         */
        public static final MarginElementType CORNER_MAP_NUMBER = new MarginElementType(262144, 262144);
        /*
         * Gets corner map name item.
         */
        public static final MarginElementType CORNER_MAP_NAME = new MarginElementType(524288, 524288);
        /*
         * Gets neighbor sheet name item.
         */
        public static final MarginElementType NEIGHBOR_SHEET_NAME = new MarginElementType(1048576, 1048576);
        /*
         * Gets neighbor map name item.
         */
        public static final MarginElementType NEIGHBOR_MAP_NAME = new MarginElementType(2097152, 2097152);

    }

    //-------------------------------------------------------------MarginScaleType--------------------------------------------------------------//
    /**
     * 图比例尺类型
     */
    public static class MarginScaleType extends Enum {
        /**
         * Both values of each constant are the scale denominator, so SCALE_500 is 500 both in Java
         * and on the native side. This is why jni_New5 can take value() where the other calls use
         * internalGetUGCValue.
         */
        private MarginScaleType(int _value, int _ugcValue) {
            super(_value, _ugcValue);
        }

        /**
         * The constants run from 500 to 1000000, and getScaleType maps a native number back to one
         * of them.
         */
        public static final MarginScaleType SCALE_500 = new MarginScaleType(500, 500);
        public static final MarginScaleType SCALE_1000 = new MarginScaleType(1000, 1000);
        public static final MarginScaleType SCALE_2000 = new MarginScaleType(2000, 2000);
        public static final MarginScaleType SCALE_5000 = new MarginScaleType(5000, 5000);
        public static final MarginScaleType SCALE_10000 = new MarginScaleType(10000, 10000);
        public static final MarginScaleType SCALE_25000 = new MarginScaleType(25000, 25000);
        public static final MarginScaleType SCALE_50000 = new MarginScaleType(50000, 50000);
        public static final MarginScaleType SCALE_100000 = new MarginScaleType(100000, 100000);
        public static final MarginScaleType SCALE_250000 = new MarginScaleType(250000, 250000);
        public static final MarginScaleType SCALE_500000 = new MarginScaleType(500000, 500000);
        public static final MarginScaleType SCALE_1000000 = new MarginScaleType(1000000, 1000000);
    }

    //----------------------------------------------------------------MarginStandardType--------------------------------------------------------------//
    /**
     * 图幅标准类型
     */
    public static class MarginStandardType extends Enum {
        /**
         * A single constant, GB_T_20257 with 0 as both values, which getSheetNameType always
         * returns.
         */
        private MarginStandardType(int _value, int _ugcValue) {
            super(_value, _ugcValue);
        }

        public static final MarginStandardType GB_T_20257 = new MarginStandardType(0, 0);
    }

    //--------------------------------------------------------------MarginLargeScaleSheetType-----------------------------------------------//
    /**
     * 大比例尺图幅类型
     */
    public static class MarginLargeScaleSheetType extends Enum {
        private MarginLargeScaleSheetType(int _value, int _ugcValue) {
            super(_value, _ugcValue);
        }

        /**
         * 0, 1 and 2 are sent to and read from the native side by the large-scale sheet type
         * getter, setter and constructor.
         */
        public static final MarginLargeScaleSheetType SHEET40x50 = new MarginLargeScaleSheetType(0, 0);
        public static final MarginLargeScaleSheetType SHEET50x50 = new MarginLargeScaleSheetType(1, 1);
        public static final MarginLargeScaleSheetType USERDEFINE = new MarginLargeScaleSheetType(2, 2);

    }

    //------------------------------------------------------------MarginLargeScaleCoordSysType--------------------------------------------------------//
    /**
     * 大比例尺图幅参考类型
     */
    public static class MarginLargeScaleCoordSysType extends Enum {
        private MarginLargeScaleCoordSysType(int _value, int _ugcValue) {
            super(_value, _ugcValue);
        }

        /**
         * USERDEFINE is 0 and NATIONAL is 1, as both the Java value and the native value.
         */
        public static final MarginLargeScaleCoordSysType USERDEFINE = new MarginLargeScaleCoordSysType(0, 0);
        public static final MarginLargeScaleCoordSysType NATIONAL = new MarginLargeScaleCoordSysType(1, 1);
    }

    //----------------------------------------------------------MarginKilometerGridType--------------------------------------------------------//
    /**
     * 公里网类型
     */
    public static class MarginKilometerGridType extends Enum {
        private MarginKilometerGridType(int _value, int _ugcValue) {
            super(_value, _ugcValue);
        }

        /**
         * CROSS is 0 and SOLIDLINE is 1, with equal Java and native values.
         */
        public static final MarginKilometerGridType CROSS = new MarginKilometerGridType(0, 0);
        public static final MarginKilometerGridType SOLIDLINE = new MarginKilometerGridType(1, 1);
    }

    /**
     * Needs no handle, which is why the String constructor can call it before any native object
     * exists. The decision is made entirely by jni_NameIsValid.
     */
    protected boolean nameIsValid(String sheetName) {
        return StandardMarginNative.jni_NameIsValid(sheetName);
    }

}
