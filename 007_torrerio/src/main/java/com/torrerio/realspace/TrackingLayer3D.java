/*
 * Wraps a native 3D tracking layer through its handle and exposes it as an indexed list of
 * geometries, each with a string tag. It also provides visibility, selectability, clearing and
 * screen-point hit testing. Each public method first checks that the handle is non-zero and throws
 * IllegalStateException otherwise, so every call fails after clearHandle sets it to zero. Indexed
 * methods check 0 <= index < getCount() against the native count before the native call.
 * Geometries passed in are cloned and the clone's handle is handed to native, while get wraps the
 * native geometry in a new disposable object.
 */
package com.torrerio.realspace;

import com.torrerio.data.Geometry;

import java.awt.Point;

/**
 * <p>Title:三维跟踪层</p>
 *
 * <p>Description:三维跟踪层类</p>
 *
 */
public class TrackingLayer3D extends InternalHandle {

    /**
     * The owning scene, used only by hitTest.
     */
    private Scene m_scene;

    /**
     * Construction calls jni_Reset on the handle, so each new wrapper, including one made through
     * createInstance, resets the native layer.
     */
    TrackingLayer3D(long handle, Scene scene) {
        super();
        setHandle(handle);
        m_scene = scene;
        TrackingLayer3DNative.jni_Reset(getHandle());
    }

    /**
     * 返回图层中对象的数量。
     *
     * @return 返回跟踪图层中对象的个数
     */
    public int getCount() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getCount()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        // The count is asked from native on each call. The indexed methods call this for their
        // bounds check, so each of them makes two native calls.
        return TrackingLayer3DNative.jni_GetCount(getHandle());
    }

    /**
     * 设置和返回图层的可视状态。true表示可见，false则表示不可见。
     * @return 返回或设置可视状态
     */
    public boolean isVisible() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getIsVisible()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        return TrackingLayer3DNative.jni_GetIsVisible(getHandle());
    }

    /**
     * 设置和返回图层的可视状态。true表示可见，false则表示不可见。
     * @param value  可视化状态
     */
    public void setVisible(boolean value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setIsVisible(boolean value)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        TrackingLayer3DNative.jni_SetIsVisible(getHandle(), value);
    }

    /**
     * 添加一个新的几何对象到跟踪图层里。
     * @param geometry 要添加的几何对象
     * @param tag 几何对象的标签
     * @return 返回添加几何对象的索引
     */
    public int add(Geometry geometry, String tag) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("add(Geometry geometry, String tag)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        if (geometry == null) {
            String s = InternalResource.loadString("geometry", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        if (InternalHandle.getHandle(geometry) == 0) {
            String s = InternalResource.loadString("geometry", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // A null tag is stored as the empty string; indexOf, by contrast, rejects a null tag.
        if (tag == null) {
            tag = "";
        }
        // The layer is given a clone's handle, not the caller's geometry, and the clone is marked
        // non-disposable before the handoff.
        Geometry objTemp = geometry.clone();
        InternalHandleDisposable.setIsDisposable(objTemp, false);
        long hSuperMapObj = InternalHandle.getHandle(objTemp);
        int result = TrackingLayer3DNative.jni_Add(getHandle(), hSuperMapObj, tag);
        // Both objects are referenced after jni_Add so they stay reachable while their handles are
        // in use; the returned index is whatever native reports.
        InternalHandleDisposable.makeSureNativeObjectLive(geometry);
        InternalHandleDisposable.makeSureNativeObjectLive(objTemp);
        return result;
    }

    /**
     * 根据几何对象在跟踪图层中的索引，移除对应的几何对象。
     *
     * @param index 几何对象在图层中的指定的索引
     * @return 成功返回真（true），否则返回假（false）
     */
    public boolean remove(int index) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("remove(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        // With 3 objects the valid indices are 0, 1 and 2; index 3 or -1 throws
        // IndexOutOfBoundsException without reaching jni_Remove.
        if (index < 0 || index >= getCount()) {
            String s = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        return TrackingLayer3DNative.jni_Remove(getHandle(), index);
    }

    /**
     * 获取指定索引处的几何对象。
     *
     * @param index 几何对象在跟踪图层中的索引
     * @return 返回几何对象在图层中指定索引处的几何对象
     */
    public Geometry get(int index) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("get(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        if (index < 0 || index >= getCount()) {
            String s = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        Geometry result = null;
        long hSuperMapObj = TrackingLayer3DNative.jni_Get(getHandle(), index);
        // A zero native handle yields null rather than an exception.
        if (hSuperMapObj != 0) {
            result = InternalGeometry.createInstance(hSuperMapObj);
            // The returned wrapper is marked disposable, unlike the clones this class hands into
            // the layer.
            InternalHandleDisposable.setIsDisposable(result, true);
        }

        return result;
    }

    /**
     * 将指定索引处的几何对象用新的几何对象来替换。
     *
     * @param index 要替换的几何对象的索引
     * @param geometry 指定是新的要替换的几何对象
     * @return 成功返回真（true），否则返回假（false）
     */
    public boolean set(int index, Geometry geometry) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("set(int index, Geometry geometry)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        if (index < 0 || index >= getCount()) {
            String s = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        if (geometry == null) {
            String s = InternalResource.loadString("geometry", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        if (InternalHandle.getHandle(geometry) == 0) {
            String s = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // Replacement uses the same clone-and-handoff steps as add; the result is the native
        // success flag.
        Geometry objTemp = geometry.clone();
        InternalHandleDisposable.setIsDisposable(objTemp, false);
        long hSuperMapObj = InternalHandle.getHandle(objTemp);
        boolean result = TrackingLayer3DNative.jni_Set(getHandle(), index, hSuperMapObj);
        InternalHandleDisposable.makeSureNativeObjectLive(geometry);
        InternalHandleDisposable.makeSureNativeObjectLive(objTemp);
        return result;
    }

    /**
     * 获取几何对象在图层中的索引处设置的标签信息。标签主要是用来存储跟踪图层中的几何对象的自定义信息。
     * @param index  要获取几何对象标签信息的指定索引
     * @return 指定几何对象的标签信息
     */
    public String getTag(int index) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("getTag(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        if (index < 0 || index >= getCount()) {
            String s = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        return TrackingLayer3DNative.jni_GetTag(getHandle(), index);
    }

    /**
     * 根据几何对象在图层中的索引设置几何对象的标签值。标签主要是用来存储跟踪图层中的几何对象的自定义信息。标签值可以是空字符串。
     * @param index 跟踪图层中设置几何对象标签值的指定索引
     * @param tag  指定的几何对象标签值
     * @return 成功返回真（true），否则返回假（false）
     */
    public boolean setTag(int index, String tag) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("setTag(int index, String tag)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        if (index < 0 || index >= getCount()) {
            String s = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        // Empty tags are allowed, so null is turned into the empty string.
        if (tag == null) {
            tag = "";
        }
        return TrackingLayer3DNative.jni_SetTag(getHandle(), index, tag);
    }

    /**
     * 根据几何对象的标签值获取该几何对象的索引。
     * @param tag  指定的几何对象的标签值
     * @return 返回几何对象的索引
     */
    public int indexOf(String tag) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("indexOf(String tag)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        // Null is rejected here, whereas add and setTag accept it as empty; the index returned is
        // whatever native reports.
        if (tag == null) {
            String s = InternalResource.loadString("indexOf(String tag)", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        return TrackingLayer3DNative.jni_IndexOf(getHandle(), tag);
    }

    /**
     * 对指定的屏幕点做点击测试。
     *
     * @param point 要测试的屏幕点
     * @return 该点与图层里某物体发生相交的物体在图层里的索引
     */
    public int hitTest(Point point) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("hitTest(Point point)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        // Hit testing needs the scene's handle as well as the layer's; the point's x and y are
        // passed as doubles from Point.getX and getY.
        long hSuperMapObj = InternalHandle.getHandle(m_scene);

        return TrackingLayer3DNative.jni_HitTest(getHandle(),
                                                 hSuperMapObj, point.getX(), point.getY());
    }

    /**
     * 清空跟踪图层。
     *
     */
    public void clear() {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("clear()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        TrackingLayer3DNative.jni_Clear(getHandle());
    }

    /**
     * 返回或者设置跟踪图层是否可选。可选表示鼠标可以选择。
     * @return  boolean 跟踪层是否可选
     */
    public boolean isSelectable() {
        if (getHandle() == 0) {
            // The message is keyed on the class name rather than the method name, unlike the other
            // methods.
            String s = InternalResource.loadString("TrackingLayer3D",
                    "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(s);
        }
        return TrackingLayer3DNative.jni_IsSelectable(getHandle());
    }

    /**
     * 返回或者设置跟踪图层是否可选。可选表示鼠标可以选择。
     * @param value  boolean 跟踪层是否可选
     */
    public void setSelectable(boolean value) {
        if (getHandle() == 0) {
            String s = InternalResource.loadString("TrackingLayer3D",
                    "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(s);
        }
        TrackingLayer3DNative.jni_SetSelectable(getHandle(), value);
    }

    /**
     * Same as the constructor, so it also resets the native layer.
     */
    protected static TrackingLayer3D createInstance(long handle, Scene scene) {
        return new TrackingLayer3D(handle, scene);
    }

    /**
     * Only zeroes the Java-side handle; after this every public method throws
     * IllegalStateException.
     */
    protected void clearHandle() {
        setHandle(0);
    }

}
