/*
 * Wraps a native map-grid object held by a long handle, and forwards each property read and write
 * to a matching GeoMapGridNative call. Every public accessor first checks that the handle is
 * nonzero, then validates its argument, then crosses into native code. Enum properties cross as
 * ints: value() converts them on the way in and Enum.parseUGCValue converts them on the way out.
 * Style getters lazily build and cache GeoStyle or TextStyle wrappers around handles the native
 * grid returns. dispose calls jni_Delete and then clearHandle, which detaches those cached
 * wrappers before zeroing this object's own handle.
 */
package com.torrerio.data;

public class GeoMapGrid extends Geometry {
    /**
     * Cached wrapper built on the first getGridLineStyle call. It stays null until the native side
     * returns a nonzero handle, and clearHandle resets it to null.
     */
    private GeoStyle m_gridLineStyle;
    /**
     * Cached wrapper for the border line style, filled lazily by getBorderLineStyle and cleared by
     * clearHandle.
     */
    private GeoStyle m_borderLineStyle;
    /**
     * Cached wrapper for the major division ticks style, filled by getMajorDivisionTicksStyle.
     */
    private GeoStyle m_majorLineStyle;
    /**
     * Cached wrapper for the minor division ticks style, filled by getMinorDivisionTicksStyle.
     */
    private GeoStyle m_minorLineStyle;
    /**
     * Cached text style wrapper for grid annotations, filled by getGridLineTextStyle.
     */
    private TextStyle m_gridLineTextStyle;

    public GeoMapGrid() {
        // Allocates a fresh native grid and adopts its handle with the flag true, the same flag
        // the copy constructor passes.
        setHandle(GeoMapGridNative.jni_New(), true);
    }

    public GeoMapGrid(GeoMapGrid map) {
        // Null is rejected with NullPointerException before any handle is read, so
        // map.getHandle-style access below never sees null.
        if (map == null) {
            String message = InternalResource.loadString("GeoMapGrid", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(message);
        }

        long handle = InternalHandleDisposable.getHandle(map);
        // A zero handle means the source was already disposed. Cloning it would hand jni_Clone an
        // invalid handle, so it fails with IllegalArgumentException instead.
        if (handle == 0) {
            String message = InternalResource.loadString("GeoMapGrid", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The copy gets its own native object through jni_Clone, so later setters on this instance
        // go through a different handle than map's.
        setHandle(GeoMapGridNative.jni_Clone(handle), true);

        // Referencing map after the native call keeps the source object reachable until jni_Clone
        // has returned.
        InternalHandleDisposable.makeSureNativeObjectLive(map);
    }

    GeoMapGrid(long handle) {
        // Adopts an existing native handle with the flag false, unlike the public constructors. No
        // null or zero check is made here, so callers must pass a live handle.
        setHandle(handle, false);
    }

    /**
     * 获取网格类型。
     *
     * @return GeoMapGridType 。
     */
    public GeoMapGridType getGridType() {
        // A zero handle marks a disposed grid. This guard is repeated at the top of every accessor
        // and turns use after dispose into IllegalStateException rather than a native call on
        // handle 0.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGridType()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        int value = GeoMapGridNative.jni_GetGridType(getHandle());
        // The native side reports the grid type as an int code, which parseUGCValue maps back to
        // the matching GeoMapGridType constant.
        return (GeoMapGridType) Enum.parseUGCValue(GeoMapGridType.class, value);
    }

    /**
     * 设置网格类型。
     *
     * @param gridType 欲设置的网格类型。
     */
    public void setGridType(GeoMapGridType gridType) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGridType(GeoMapGridType gridType)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Null is rejected here with IllegalArgumentException, whereas the style setters below
        // throw NullPointerException for a null argument.
        if (gridType == null) {
            String message = InternalResource.loadString("gridType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Only the enum's int code is passed to the native grid.
        int value = gridType.value();
        GeoMapGridNative.jni_SetGridType(getHandle(), value);
    }

    /**
     * 获取垂直网格之间的距离。
     *
     * @return double。
     */
    public double getVerticalGridDistance() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getVerticalGridDistance()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Read straight from native memory each time; nothing is cached for distances.
        return GeoMapGridNative.jni_GetVerticalGridDistance(getHandle());
    }

    /**
     * 设置垂直网格之间的距离。
     *
     * @param value 欲设置的垂直网格之间的距离。
     */
    public void setVerticalGridDistance(double value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setVerticalGridDistance(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Zero and negative spacings are rejected: 0.0 or -3 throws, while 0.5 passes.
        if (value <= 0) {
            String message = InternalResource.loadString("value", "GeoMapGrid_VerticalDistanceShouldBePositive",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Checked after the range test. For a reference grid, 0 throws IllegalArgumentException,
        // while 10 throws UnsupportedOperationException. getGridType adds one more native call and
        // repeats the handle check.
        if (getGridType() == GeoMapGridType.REFERENCEGRID) {
            String message = InternalResource.loadString("Type should not be REFERENCEGRID",
                    "GeoMapGrid_TypeForbidden", "data_resources");
            throw new UnsupportedOperationException(message);
        }
        // Reached only with a positive value on a grid whose type is not REFERENCEGRID.
        GeoMapGridNative.jni_SetVerticalGridDistance(getHandle(), value);
    }

    /**
     * 获取水平网格之间的距离。
     *
     * @return double。
     */
    public double getHorizontalGridDistance() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getHorizontalGridDistance()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoMapGridNative.jni_GetHorizontalGridDistance(getHandle());
    }

    /**
     * 设置水平网格之间的距离。
     *
     * @param value 欲设置的水平网格之间的距离。
     */
    public void setHorizontalGridDistance(double value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setHorizontalGridDistance(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Same positivity rule as the vertical distance: any value at or below zero throws before
        // the grid type is consulted.
        if (value <= 0) {
            String message = InternalResource.loadString("value", "GeoMapGrid_HorizontalDistanceShouldBePositive",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The horizontal distance is refused for reference grids exactly as the vertical one is.
        // The grid type is read through getGridType on every call.
        if (getGridType() == GeoMapGridType.REFERENCEGRID) {
            String message = InternalResource.loadString("Type should not be REFERENCEGRID",
                    "GeoMapGrid_TypeForbidden", "data_resources");
            throw new UnsupportedOperationException(message);
        }
        GeoMapGridNative.jni_SetHorizontalGridDistance(getHandle(), value);
    }

    public GeoStyle getGridLineStyle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGridLineStyle()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The native getter is asked only while the field is null. Once a wrapper exists, later
        // calls return that same instance without another native call, including after
        // setGridLineStyle has run.
        if (m_gridLineStyle == null) {
            long handle = GeoMapGridNative.jni_GetGridLineStyle(getHandle());
            // If the native grid reports handle 0, the field stays null and null is returned, so
            // the next call asks the native side again.
            if (handle != 0) {
                // The wrapper uses the package constructor that takes a raw handle. clearHandle
                // later clears this wrapper together with the grid.
                m_gridLineStyle = new GeoStyle(handle);
            }
        }
        return m_gridLineStyle;
    }

    public void setGridLineStyle(GeoStyle lineStyle) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGridLineStyle(GeoStyle lineStyle)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (lineStyle == null) {
            String message = InternalResource.loadString("lineStyle", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(message);
        }
        // A style whose handle is already 0 has been disposed, and passing it on would give the
        // native setter an invalid handle.
        if (lineStyle.getHandle() == 0) {
            String message = InternalResource.loadString("lineStyle", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Only the style's handle is passed. The Java lineStyle object is not stored in
        // m_gridLineStyle, so a wrapper already cached by getGridLineStyle stays in place.
        GeoMapGridNative.jni_SetGridLineStyle(getHandle(), lineStyle.getHandle());
        // Referencing lineStyle after the native call keeps it reachable until
        // jni_SetGridLineStyle has returned.
        InternalHandleDisposable.makeSureNativeObjectLive(lineStyle);
    }

    public GeoStyle getBorderLineStyle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getBorderLineStyle()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Same lazy caching as the grid line style, kept in its own field so each style is fetched
        // at most once while it is nonzero.
        if (m_borderLineStyle == null) {
            long handle = GeoMapGridNative.jni_GetBorderLineStyle(getHandle());
            if (handle != 0) {
                m_borderLineStyle = new GeoStyle(handle);
            }
        }
        return m_borderLineStyle;
    }

    public void setBorderLineStyle(GeoStyle lineStyle) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setBorderLineStyle(GeoStyle lineStyle)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (lineStyle == null) {
            String message = InternalResource.loadString("lineStyle", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(message);
        }
        if (lineStyle.getHandle() == 0) {
            String message = InternalResource.loadString("lineStyle", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Passes the border style by handle, then keeps lineStyle referenced past the native call,
        // as in setGridLineStyle.
        GeoMapGridNative.jni_SetBorderLineStyle(getHandle(), lineStyle.getHandle());
        InternalHandleDisposable.makeSureNativeObjectLive(lineStyle);
    }

    /**
     * 获取网格线类型。
     *
     * @return GeoMapGridLineType 。
     */
    public GeoMapGridLineType getGridLineType() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGridLineType()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        int value = GeoMapGridNative.jni_GetGridLineType(getHandle());
        // Converts the native int code into a GeoMapGridLineType constant.
        return (GeoMapGridLineType) Enum.parseUGCValue(GeoMapGridLineType.class, value);
    }

    /**
     * 设置网格线类型。
     *
     * @param gridLineType 欲设置的网格线类型。
     */
    public void setGridLineType(GeoMapGridLineType gridLineType) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGridLineType(GeoMapGridLineType gridLineType)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (gridLineType == null) {
            String message = InternalResource.loadString("GeoMapGridLineType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The line type crosses to native code as its int code.
        int value = gridLineType.value();
        GeoMapGridNative.jni_SetGridLineType(getHandle(), value);
    }

    /**
     * 获取主要节点是否显示。
     *
     * @return boolean 。
     */
    public boolean isMajorDivisionTicksVisible() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("isMajorDivisionTicksVisible()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Visibility flags are not cached; each call reads the native grid.
        return GeoMapGridNative.jni_IsMajorDivisionTicksVisible(getHandle());
    }

    /**
     * 设置主要节点是否显示。
     *
     * @param visible 主要节点是否显示。
     */
    public void setMajorDivisionTicksVisible(boolean visible) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMajorDivisionTicksVisible()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Written directly with no validation, since any boolean is accepted.
        GeoMapGridNative.jni_SetMajorDivisionTicksVisible(getHandle(), visible);
    }

    /**
     * 获取主要节点的风格。
     *
     * @return GeoStyle 。
     */
    public GeoStyle getMajorDivisionTicksStyle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMajorDivisionTicksStyle()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The major ticks style is cached in m_majorLineStyle on the first nonzero native handle;
        // a zero handle yields null and a retry on the next call.
        if (m_majorLineStyle == null) {
            long handle = GeoMapGridNative.jni_GetMajorDivisionTicksStyle(getHandle());
            if (handle != 0) {
                m_majorLineStyle = new GeoStyle(handle);
            }
        }
        return m_majorLineStyle;
    }


    /**
     * 设置主要节点的风格。
     *
     * @param geoStyle 欲设置的主要节点风格。
     */
    public void setMajorDivisionTicksStyle(GeoStyle geoStyle) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMajorDivisionTicksStyle(GeoStyle geoStyle)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (geoStyle == null) {
            String message = InternalResource.loadString("geoStyle", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(message);
        }
        // A disposed style argument is refused before its zero handle could reach the native
        // setter.
        if (geoStyle.getHandle() == 0) {
            String message = InternalResource.loadString("geoStyle", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        GeoMapGridNative.jni_SetMajorDivisionTicksStyle(getHandle(), geoStyle.getHandle());
        // Keeps geoStyle referenced until after jni_SetMajorDivisionTicksStyle returns.
        InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
    }

    /**
     * 获取次要节点是否显示。
     *
     * @return boolean 。
     */
    public boolean isMinorDivisionTicksVisible() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("isMinorDivisionTicksVisible()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Read on each call, like the major ticks flag.
        return GeoMapGridNative.jni_IsMinorDivisionTicksVisible(getHandle());
    }

    /**
     * 设置次要节点是否显示。
     *
     * @param visible 次要节点是否显示。
     */
    public void setMinorDivisionTicksVisible(boolean visible) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMinorDivisionTicksVisible()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        GeoMapGridNative.jni_SetMinorDivisionTicksVisible(getHandle(), visible);
    }

    /**
     * 获取次要节点的风格。
     *
     * @return GeoStyle 。
     */
    public GeoStyle getMinorDivisionTicksStyle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMinorDivisionTicksStyle()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Same lazy caching rule as the major ticks style, kept in m_minorLineStyle.
        if (m_minorLineStyle == null) {
            long handle = GeoMapGridNative.jni_GetMinorDivisionTicksStyle(getHandle());
            if (handle != 0) {
                m_minorLineStyle = new GeoStyle(handle);
            }
        }
        return m_minorLineStyle;
    }


    public void setMinorDivisionTicksStyle(GeoStyle geoStyle) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMinorDivisionTicksStyle(GeoStyle geoStyle)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (geoStyle == null) {
            String message = InternalResource.loadString("geoStyle", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(message);
        }
        if (geoStyle.getHandle() == 0) {
            String message = InternalResource.loadString("geoStyle", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Passes the minor ticks style by handle. The cached m_minorLineStyle wrapper is left as
        // it was.
        GeoMapGridNative.jni_SetMinorDivisionTicksStyle(getHandle(), geoStyle.getHandle());
        InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
    }

    /**
     * 获取次要节点数量。
     *
     * @return double。
     */
    public double getMinorDivisionTicksCount() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMinorDivisionTicksCount()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The native count is returned as a double, while the setter accepts an int.
        return GeoMapGridNative.jni_GetMinorDivisionTicksCount(getHandle());
    }

    /**
     * 设置次要节点数量。
     *
     * @param value 欲设置的次要节点数量。
     */
    public void setMinorDivisionTicksCount(int value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMinorDivisionTicksCount(double value)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Unlike the distances, zero is allowed here: 0 passes and -1 throws
        // IllegalArgumentException.
        if (value < 0) {
            String message = InternalResource.loadString("value", "GeoMapGrid_MinorDivisionTicksCountShouldNotBeNeagtive",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        GeoMapGridNative.jni_SetMinorDivisionTicksCount(getHandle(), value);
    }

    /**
     * 获取网格注记水平方向上的位置。
     *
     * @return HorizontalTextPositionType 。
     */
    public HorizontalTextPositionType getHorizontalTextPosition() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getHorizontalTextPositionType()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        int value = GeoMapGridNative.jni_GetHorizontalTextPositionType(getHandle());
        // Maps the native int code to a HorizontalTextPositionType constant.
        return (HorizontalTextPositionType) Enum.parseUGCValue(HorizontalTextPositionType.class, value);
    }

    /**
     * 设置网格注记水平方向上的位置。
     *
     * @param positionType 欲设置的水平方向位置。
     */
    public void setHorizontalTextPosition(HorizontalTextPositionType positionType) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setHorizontalTextPositionType(HorizontalTextPositionType positionType)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (positionType == null) {
            String message = InternalResource.loadString("positionType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Only the constant's int code reaches the native grid.
        int value = positionType.value();
        GeoMapGridNative.jni_SetHorizontalTextPositionType(getHandle(), value);
    }

    /**
     * 获取网格注记垂直方向上的位置。
     * VerticalTextPositionType
     */
    public VerticalTextPositionType getVerticalTextPosition() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getVerticalTextPositionType()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        int value = GeoMapGridNative.jni_GetVerticalTextPositionType(getHandle());
        // Maps the native int code to a VerticalTextPositionType constant.
        return (VerticalTextPositionType) Enum.parseUGCValue(VerticalTextPositionType.class, value);
    }

    /**
     * 设置网格注记垂直方向上的位置。
     * VerticalTextPositionType
     */
    public void setVerticalTextPosition(VerticalTextPositionType positionType) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setVerticalTextPositionType(VerticalTextPositionType positionType)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (positionType == null) {
            String message = InternalResource.loadString("positionType", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Only the constant's int code reaches the native grid.
        int value = positionType.value();
        GeoMapGridNative.jni_SetVerticalTextPositionType(getHandle(), value);
    }

    /**
     * 获取注记风格
     *
     * @return TextStyle 。
     */
    public TextStyle getGridLineTextStyle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGridLineTextStyle()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The annotation style is cached as a TextStyle wrapper, with the same null-until-nonzero
        // rule as the line style fields.
        if (m_gridLineTextStyle == null) {
            long handle = GeoMapGridNative.jni_GetGridLineTextStyle(getHandle());
            if (handle != 0) {
                m_gridLineTextStyle = new TextStyle(handle);
            }
        }
        return m_gridLineTextStyle;
    }

    /**
     * 设置注记风格
     *
     * @param textStyle 欲设置的注记风格。
     */
    public void setGridLineTextStyle(TextStyle textStyle) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setGridLineTextStyle(TextStyle textStyle)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (textStyle == null) {
            String message = InternalResource.loadString("textStyle", "Global_ArgumentNull",
                    "data_resources");
            throw new NullPointerException(message);
        }
        if (textStyle.getHandle() == 0) {
            String message = InternalResource.loadString("textStyle", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Passes the text style by handle, then keeps textStyle referenced past the native call.
        GeoMapGridNative.jni_SetGridLineTextStyle(getHandle(), textStyle.getHandle());
        InternalHandleDisposable.makeSureNativeObjectLive(textStyle);
    }

    @Override
    public GeoMapGrid clone() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("clone()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Delegates to the copy constructor, which checks the handle again and builds a new native
        // object with jni_Clone. The cached style wrappers are not carried over; the copy creates
        // its own on demand.
        return new GeoMapGrid(this);
    }

    @Override
    public void dispose() {
        // Objects whose disposable flag is false throw UnsupportedOperationException here, and
        // their native memory is left untouched.
        if (!getIsDisposable()) {
            String message = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }
        // A zero handle means the grid was already disposed. Because clearHandle sets the handle
        // to 0, a repeated dispose skips jni_Delete.
        if (getHandle() != 0) {
            GeoMapGridNative.jni_Delete(getHandle());
            // Runs after jni_Delete, so the cached wrappers and this grid's handle are cleared
            // only once the native object is gone.
            clearHandle();
        }
    }

    @Override
    protected void clearHandle() {
        // Each cached wrapper holds a handle obtained from this grid's native object, so its
        // handle is cleared as well. Nulling the field drops the reference to it.
        if (m_gridLineStyle != null) {
            m_gridLineStyle.clearHandle();
            m_gridLineStyle = null;
        }

        if (m_borderLineStyle != null) {
            m_borderLineStyle.clearHandle();
            m_borderLineStyle = null;
        }

        if (m_majorLineStyle != null) {
            m_majorLineStyle.clearHandle();
            m_majorLineStyle = null;
        }

        if (m_minorLineStyle != null) {
            m_minorLineStyle.clearHandle();
            m_minorLineStyle = null;
        }

        if (m_gridLineTextStyle != null) {
            m_gridLineTextStyle.clearHandle();
            m_gridLineTextStyle = null;
        }

        // Zeroing the handle last means every accessor's guard throws IllegalStateException from
        // now on, and dispose will not delete again.
        setHandle(0L);
    }
}
