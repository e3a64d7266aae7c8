/*
 * Wraps a native screen-space layer handle and forwards each operation to a ScreenLayerNative
 * call, first checking that the handle is not zero. Each change (add, remove, clear, geometry
 * replace, tag, selection, visibility) is announced to its own lazily created list of listeners.
 * Objects are addressed by index, and the index is checked against getCount(), which asks the
 * native layer each time. add and set hand the native layer a clone of the caller's geometry, not
 * the caller's own object. Visibility is cached in m_isVisible so that setVisible only calls
 * native code and fires an event when the value really changes. After clearHandle the handle is
 * zero, so every method that checks it throws IllegalStateException.
 */
package com.torrerio.realspace;

/**
 * <p/>
 * 二维信息标签图层<br>
 */
public class ScreenLayer3D extends InternalHandle {

    /**
     * Handle of the scene control this layer belongs to; it is stored by the constructor and is
     * read only by setSelected, which passes it to jni_SetSelected along with the layer handle.
     */
    private long m_sceneControlHandle = 0;
    /**
     * Each listener list stays null until its first listener is added, and the matching fire
     * method skips a null list. The lists are transient, so Java serialization leaves them out.
     */
    transient java.util.Vector m_screenLayer3DAddedListeners;
    transient java.util.Vector m_screenLayer3DRemovedListeners;
    transient java.util.Vector m_screenLayer3DClearedListeners;
    transient java.util.Vector m_screenLayer3DGeometryChangedListeners;
    transient java.util.Vector m_screenLayer3DTagChangedListeners;
    transient java.util.Vector m_screenLayer3DSelectedIndexChangedListeners;
    transient java.util.Vector m_screenLayer3DVisibleChangedListeners;
    /**
     * Cached visibility. setVisible compares against it to decide whether to call native code and
     * fire an event, so it has to match the native state.
     */
    private boolean m_isVisible;

    /**
     * infoLabel3DLayerHandle：指向二维信息标签图层的句柄
     * sceneControlHandle：场景控件的的句柄
     */
	ScreenLayer3D(long infoLabel3DLayerHandle, long sceneControlHandle) {
        // The handle must be set before the visibility read below, because that read uses
        // getHandle().
        setHandle(infoLabel3DLayerHandle);
        m_sceneControlHandle = sceneControlHandle;

        // Seeds the cache from the native layer, so the first setVisible call compares against the
        // real state and not against the Java default of false.
        m_isVisible=ScreenLayerNative.jni_IsVisible(getHandle());

    }

    /**
     * 获取二维信息标签图层中的对象数量。
     *
     * @return 返回二维信息标签图层中的对象数量<br>
     */
    public int getCount() {

        // Every public operation starts with this check. A zero handle means the layer was cleared
        // through clearHandle, and the message is looked up by key in the realspace_resources
        // bundle.
        if (getHandle() == 0) {
            String text = InternalResource.loadString("getCount()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        // The count comes from the native layer on every call, and the index checks in the other
        // methods depend on that live value.
        return ScreenLayerNative.jni_GetCount(getHandle());
    }

    /**
     * 返回二维信息标签图层是否可见。
     *
     * @return 二维信息标签图层是否可见<br>
     */
    public boolean isVisible() {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("isVisible()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        // Re-reads the native flag on each call, so the cache also takes in any change not made
        // through setVisible before a later setVisible compares against it.
        m_isVisible=ScreenLayerNative.jni_IsVisible(getHandle());

        return m_isVisible;
    }

    /**
     * 设置二维信息标签图层是否可见。
     *
     * @param isVisible 表示二维信息标签图层是否可见的布尔值<br>
     */
    public void setVisible(boolean isVisible) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("setVisible(Boolean isVisible)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        // Example: if the cache holds true, setVisible(true) does nothing and fires no event.
        // setVisible(false) calls native code, stores false and fires one event carrying false.
        if(isVisible!=m_isVisible) {
            ScreenLayerNative.jni_SetVisible(getHandle(), isVisible);
            m_isVisible = isVisible;

            // The event fires after the cache is updated, so a listener that calls isVisible sees
            // the new value.
            this.fireScreenLayer3DVisibleChanged(new ScreenLayer3DVisibleChangedEvent(this, isVisible));
        }

        return ;
    }

    /**
     * 将几何对象添加到二维信息标签图层中，并将其标识号作为返回值返回给调用者。<br>
     * 标识号可用来获取或设置该对象的标识。<br>
     *
     * @param geometry          表示要添加到二维信息标签图层中的几何对象<br>
     * @param tag               在添加几何对象到二维信息标签图层中时，同时设置它的标识<br>
     * @param isLocationFixed   几何对象是否固定位置,默认为false，偏移与场景一致，如为true，不随场景缩放<br>
     * @param isSizeFixed       几何对象是否固定大小,默认为true，偏移与场景一致，如为fasle，随场景缩放<br>
     * @return 几何对象的标识号。如果返回值为-1，则表示添加失败。<br>
     */
    int add(com.torrerio.data.Geometry geometry, String tag, boolean isLocationFixed,boolean isSizeFixed) {
        // Package-private overload that also takes the two fixed flags; the public add supplies
        // defaults for them. The handle is checked first, then the geometry argument.
        if (getHandle() == 0) {
            String text = InternalResource.loadString("add(Geometry geometry, String tag, boolean isLocationFixed," +
                            "boolean isSizeFixed)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        // Null is rejected before the disposed check, because the disposed check reads the
        // geometry's handle.
        if (geometry == null) {
            String text = InternalResource.loadString("geometry", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(text);
        }

        if (InternalHandle.getHandle(geometry) == 0) {
            String text = InternalResource.loadString("geometry",
                    "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalArgumentException(text);
        }

        // A null tag becomes the empty string, so the native call and the Added event never
        // receive null.
        if (tag == null) {
            tag = "";
        }

        // The layer gets the clone's handle, never the caller's. The clone is flagged as not
        // disposable because its native object is handed to the layer.
        com.torrerio.data.Geometry newGeometry = geometry.clone();
        InternalHandleDisposable.setIsDisposable(newGeometry, false);

        long newHandle = InternalHandle.getHandle(newGeometry);
        // The native call returns the new object's id, or -1 on failure.
        int id = ScreenLayerNative.jni_Add(getHandle(), newHandle, tag, isLocationFixed,isSizeFixed);

        // The Added event fires only on success. It carries the caller's original geometry, not
        // the clone stored in the layer.
        if (id != -1) {
            this.fireScreenLayer3DAdded(new ScreenLayer3DAddedEvent(this, id, geometry, tag));
        }

        // Touches both wrappers after the native call, so that neither is treated as unused while
        // jni_Add is still working with their native objects.
        InternalHandleDisposable.makeSureNativeObjectLive(geometry);
        InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);

        return id;
    }

    /**
     * 将几何对象添加到二维信息标签图层中，并将其标识号作为返回值返回给调用者。<br>
     * 标识号可用来获取或设置该对象的标识。<br>
     *
     * @param geometry ： 表示要添加到二维信息标签图层中的几何对象<br>
     * @param tag      ： 在添加几何对象到二维信息标签图层中时，同时设置它的标识<br>
     * @return 几何对象的标识号。如果返回值为-1，则表示添加失败。<br>
     */
    public int add(com.torrerio.data.Geometry geometry, String tag) {
        // Defaults: the position follows the scene (isLocationFixed false) and the size stays
        // fixed (isSizeFixed true).
        return add(geometry, tag, false,true);
    }

    /**
     * 根据几何对象编号，删除指定几何对象<br>
     *
     * @param index ： 指定的几何对象索引号<br>
     * @return 根据几何对象编号，删除指定几何对象<br>
     */
    public boolean remove(int index) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("remove(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        // Valid indices run from 0 to getCount()-1. For example, with 3 objects the indices 0, 1
        // and 2 pass and 3 throws IndexOutOfBoundsException. getCount also repeats the handle
        // check.
        if (index < 0 || index >= getCount()) {
            String text = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(text);
        }

        // The result is the native success flag. The Removed event fires only when it is true, and
        // it carries the index that was passed in.
        boolean result = ScreenLayerNative.jni_Remove(getHandle(), index);

        if (result) {
            this.fireScreenLayer3DRemoved(new ScreenLayer3DRemovedEvent(this, index));
        }

        return result;
    }

    /**
     * 根据几何对象编号，返回对应的几何对象<br>
     *
     * @param index ： 指定的几何对象索引号<br>
     * @return 根据几何对象编号，返回对应的几何对象<br>
     */
    public com.torrerio.data.Geometry get(int index) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("get(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        if (index < 0 || index >= getCount()) {
            String text = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(text);
        }

        com.torrerio.data.Geometry geometry = null;
        // A zero native handle leads to a null return instead of a wrapper.
        long handle = ScreenLayerNative.jni_Get(getHandle(), index);
        if (handle != 0) {
            geometry = InternalGeometry.createInstance(handle);
            // The new wrapper is marked disposable, unlike the clones passed in by add and set.
            InternalHandleDisposable.setIsDisposable(geometry, true);
        }

        return geometry;
    }

    /**
     * 替换指定几何对象<br>根据几何对象编号，使用新的几何对象替换旧的几何对象。
     *
     * @param index ：指定的几何对象索引号<br>
     * @param geometry ：表示指定位置的旧几何对象将被替换为新的几何对象<br>
     * @return 根据几何对象编号，使用新的几何对象替换旧的几何对象。<br>
     */
    public boolean set(int index, com.torrerio.data.Geometry geometry) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("set(int index, Geometry geometry)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        if (index < 0 || index >= getCount()) {
            String text = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(text);
        }

        if (geometry == null) {
            String text = InternalResource.loadString("geometry", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(text);
        }

        if (InternalHandle.getHandle(geometry) == 0) {
            String text = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalArgumentException(text);
        }

        // Same clone-and-flag steps as add: the layer stores a non-disposable copy, and the caller
        // keeps its own geometry.
        com.torrerio.data.Geometry newGeometry = geometry.clone();
        InternalHandleDisposable.setIsDisposable(newGeometry, false);

        long newHandle = InternalHandle.getHandle(newGeometry);
        ScreenLayerNative.jni_Set(getHandle(), index, newHandle);

        // Fires after jni_Set whatever its outcome, carrying the caller's geometry and the index
        // that was replaced.
        this.fireScreenLayer3DGeometryChanged(new ScreenLayer3DGeometryChangedEvent(this, index, geometry));

        // Keeps both wrappers referenced until the native replacement has finished, as add does.
        InternalHandleDisposable.makeSureNativeObjectLive(geometry);
        InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);

        return true;

    }

    /**
     * 获取指定几何对象相对应的标识
     *
     * @param index ： 几何对象索引号<br>
     * @return 返回对象对应的标识
     */
    public String getTag(int index) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("getTag(int index)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        if (index < 0 || index >= getCount()) {
            String text = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(text);
        }

        return TrackingLayer3DNative.jni_GetTag(getHandle(), index);
    }

    /**
     * 设置指定几何对象相对应的标识
     *
     * @param index ： 几何对象索引号<br>
     * @param tag   ：表示指定几何对象的标识<br>
     */
    public boolean setTag(int index, String tag) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("setTag(int index, String tag)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        if (index < 0 || index >= getCount()) {
            String text = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(text);
        }

        // A null tag is stored as the empty string, and the TagChanged event carries that empty
        // string too.
        if (tag == null) {
            tag = "";
        }

        ScreenLayerNative.jni_SetTag(getHandle(), index, tag);
        // The event fires on every call, even when the new tag equals the old one, because no
        // comparison is made here.
        this.fireScreenLayer3DTagChanged(new ScreenLayer3DTagChangedEvent(this, index, tag));

        return true;
    }

    /**
     * 清空图层中的所有几何对象<br>
     */
    public void clear() {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }
        // Clearing fires a single Cleared event, not one Removed event per object, so Removed
        // listeners are not notified.
        ScreenLayerNative.jni_Clear(getHandle());
        this.fireScreenLayer3DCleared(new ScreenLayer3DClearedEvent(this));
    }

    /**
     * 返回图层中几何对象所使用的X坐标单位<br>
     *
     * @return 图层中几何对象所使用的X坐标单位<br>
     */
    public ScreenCoordinateUnit getXUnit() {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("getXUnit()", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        // The native layer returns the unit as an int, and Enum.parse maps it to the matching
        // ScreenCoordinateUnit constant.
        int xUnitValue = ScreenLayerNative.jni_GetXUnit(getHandle());
        return (ScreenCoordinateUnit) (com.torrerio.data.Enum.parse(ScreenCoordinateUnit.class, xUnitValue));
    }

    /**
     * 返回图层中几何对象所使用的Y坐标单位<br>
     *
     * @return 图层中几何对象所使用的Y坐标单位<br>
     */
    public ScreenCoordinateUnit getYUnit() {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("getYUnit()", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        int yUnitValue = ScreenLayerNative.jni_GetYUnit(getHandle());
        return (ScreenCoordinateUnit) (com.torrerio.data.Enum.parse(ScreenCoordinateUnit.class, yUnitValue));
    }

    /**
     * 设置图层中几何对象X坐标单位<br>
     *
     * @param unit ：表示几何对象X坐标单位<br>
     */
    public void setXUnit(ScreenCoordinateUnit unit) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("setXUnit(ScreenCoordinateUnit unit)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        // unit.value() is called directly, so passing null throws NullPointerException after the
        // handle check.
        ScreenLayerNative.jni_SetXUnit(getHandle(), unit.value());
    }

    /**
     * 设置图层中几何对象Y坐标单位<br>
     *
     * @param unit ：表示几何对象Y坐标单位<br>
     */
    public void setYUnit(ScreenCoordinateUnit unit) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("setYUnit(ScreenCoordinateUnit unit)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        ScreenLayerNative.jni_SetYUnit(getHandle(), unit.value());
    }

    /**
     * 根据图元对象编号获取该图元是否被选中的状态
     *
     * @param index ： 图元对象的编号   <br>
     */
    public boolean isSelected(int index) {

        if (getHandle() == 0) {
            String text = InternalResource.loadString("isSelected(int index)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        if (index < 0 || index >= getCount()) {
            String text = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(text);
        }

        return ScreenLayerNative.jni_IsSelected(getHandle(), index);
    }

    /**
     * 根据图元对象编号设置该图元对象被选中或非选中
     *
     * @param index ： 图元对象的编号
     * @param isSelected ： 表示选中或非选中   <br>
     */
    public void setSelected(int index, boolean isSelected) {

        if (getHandle() == 0) {
            String text = InternalResource.loadString("isSelected(int index)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(text);
        }

        if (index < 0 || index >= getCount()) {
            String text = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(text);
        }

        // The scene control handle goes in along with the layer handle. The event fires on every
        // call, including when the object's state does not change.
        ScreenLayerNative.jni_SetSelected(getHandle(), m_sceneControlHandle, index, isSelected);
        this.fireScreenLayer3DSelectedIndexChanged(new ScreenLayer3DSelectedIndexChangedEvent(this, index, isSelected));
    }


    void setEditable(boolean value) {
        ScreenLayerNative.jni_SetEditable(getHandle(), value);
    }

    /**
     * Clears the handle.
     */
    protected void clearHandle() {
        // Only the Java handle is zeroed and the native layer is not released here. From then on,
        // the getHandle() checks make the public methods throw IllegalStateException.
        setHandle(0);//只置为0,图层不在此处释放
    }


    /**
     * Add a ScreenLayer3DAddedListener.
     */
    public synchronized void addScreenLayer3DAddedListener(
            ScreenLayer3DAddedListener l) {
        // The list is created on first registration, inside the synchronized method, so two
        // threads adding the first listener at once share a single Vector.
        if (m_screenLayer3DAddedListeners == null) {
            m_screenLayer3DAddedListeners = new java.util.Vector();
        }
        if (m_screenLayer3DAddedListeners.contains(l))
            ;
        m_screenLayer3DAddedListeners.addElement(l);
    }

    /**
     * Remove a ScreenLayer3DAddedListener.
     */
    public synchronized void removeScreenLayer3DAddedListener(
            ScreenLayer3DAddedListener l) {
        // Removal is skipped when the list was never created or does not hold the listener.
        if (m_screenLayer3DAddedListeners != null
                && m_screenLayer3DAddedListeners.contains(l)) {
            m_screenLayer3DAddedListeners.removeElement(l);
        }
    }

    /**
     * To notify ScreenLayer3DAddedListener that ScreenLayer3DAdded has been triggered.
     *
     * @param event {@link com.torrerio.realspace.ScreenLayer3DAddedEvent}
     */
    protected void fireScreenLayer3DAdded(ScreenLayer3DAddedEvent event) {
        // Listeners run one after another on the calling thread, in the order they were added,
        // before the method that changed the layer returns. The size is read once, before the
        // loop.
        if (m_screenLayer3DAddedListeners != null) {
            java.util.Vector targets = m_screenLayer3DAddedListeners;
            int size = m_screenLayer3DAddedListeners.size();
            for (int i = 0; i < size; i++) {
                ScreenLayer3DAddedListener target = (ScreenLayer3DAddedListener) targets.elementAt(i);
                target.screenLayer3DAdded(event);
            }
        }
    }

    /**
     * Add a ScreenLayer3DRemovedListener.
     */
    public synchronized void addScreenLayer3DRemovedListener(
            ScreenLayer3DRemovedListener l) {
        if (m_screenLayer3DRemovedListeners == null) {
            m_screenLayer3DRemovedListeners = new java.util.Vector();
        }
        if (m_screenLayer3DRemovedListeners.contains(l))
            ;
        m_screenLayer3DRemovedListeners.addElement(l);
    }

    /**
     * Remove a ScreenLayer3DRemovedListener.
     */
    public synchronized void removeScreenLayer3DRemovedListener(
            ScreenLayer3DRemovedListener l) {
        if (m_screenLayer3DRemovedListeners != null
                && m_screenLayer3DRemovedListeners.contains(l)) {
            m_screenLayer3DRemovedListeners.removeElement(l);
        }
    }

    /**
     * To notify ScreenLayer3DRemovedListener that ScreenLayer3DRemoved has been triggered.
     *
     * @param event {@link com.torrerio.realspace.ScreenLayer3DRemovedEvent}
     */
    protected void fireScreenLayer3DRemoved(ScreenLayer3DRemovedEvent event) {
        // Runs after a successful native remove. Listeners receive the index that the removed
        // object had.
        if (m_screenLayer3DRemovedListeners != null) {
            java.util.Vector targets = m_screenLayer3DRemovedListeners;
            int size = m_screenLayer3DRemovedListeners.size();
            for (int i = 0; i < size; i++) {
                ScreenLayer3DRemovedListener target = (ScreenLayer3DRemovedListener) targets.elementAt(i);
                target.screenLayer3DRemoved(event);
            }
        }
    }

    /**
     * Add a ScreenLayer3DClearedListener.
     */
    public synchronized void addScreenLayer3DClearedListener(
            ScreenLayer3DClearedListener l) {
        if (m_screenLayer3DClearedListeners == null) {
            m_screenLayer3DClearedListeners = new java.util.Vector();
        }
        if (m_screenLayer3DClearedListeners.contains(l))
            ;
        m_screenLayer3DClearedListeners.addElement(l);
    }

    /**
     * Remove a ScreenLayer3DClearedListener.
     */
    public synchronized void removeScreenLayer3DClearedListener(
            ScreenLayer3DClearedListener l) {
        if (m_screenLayer3DClearedListeners != null
                && m_screenLayer3DClearedListeners.contains(l)) {
            m_screenLayer3DClearedListeners.removeElement(l);
        }
    }

    /**
     * To notify ScreenLayer3DClearedListener that ScreenLayer3DCleared has been triggered.
     *
     * @param event {@link com.torrerio.realspace.ScreenLayer3DClearedEvent}
     */
    protected void fireScreenLayer3DCleared(ScreenLayer3DClearedEvent event) {
        // The Cleared event carries only its source, so listeners that need the new contents must
        // query the layer.
        if (m_screenLayer3DClearedListeners != null) {
            java.util.Vector targets = m_screenLayer3DClearedListeners;
            int size = m_screenLayer3DClearedListeners.size();
            for (int i = 0; i < size; i++) {
                ScreenLayer3DClearedListener target = (ScreenLayer3DClearedListener) targets.elementAt(i);
                target.screenLayer3DCleared(event);
            }
        }
    }

    /**
     * Add a ScreenLayer3DGeometryChangedListener.
     */
    public synchronized void addScreenLayer3DGeometryChangedListener(
            ScreenLayer3DGeometryChangedListener l) {
        if (m_screenLayer3DGeometryChangedListeners == null) {
            m_screenLayer3DGeometryChangedListeners = new java.util.Vector();
        }
        if (m_screenLayer3DGeometryChangedListeners.contains(l))
            ;
        m_screenLayer3DGeometryChangedListeners.addElement(l);
    }

    /**
     * Remove a ScreenLayer3DGeometryChangedListener.
     */
    public synchronized void removeScreenLayer3DGeometryChangedListener(
            ScreenLayer3DGeometryChangedListener l) {
        if (m_screenLayer3DGeometryChangedListeners != null
                && m_screenLayer3DGeometryChangedListeners.contains(l)) {
            m_screenLayer3DGeometryChangedListeners.removeElement(l);
        }
    }

    /**
     * To notify ScreenLayer3DGeometryChangedListener that ScreenLayer3DGeometryChanged has been triggered.
     *
     * @param event {@link com.torrerio.realspace.ScreenLayer3DGeometryChangedEvent}
     */
    protected void fireScreenLayer3DGeometryChanged(
            ScreenLayer3DGeometryChangedEvent event) {
        // Called after each set, so listeners can read the replaced index and the caller's
        // geometry from the event.
        if (m_screenLayer3DGeometryChangedListeners != null) {
            java.util.Vector targets = m_screenLayer3DGeometryChangedListeners;
            int size = m_screenLayer3DGeometryChangedListeners.size();
            for (int i = 0; i < size; i++) {
                ScreenLayer3DGeometryChangedListener target = (ScreenLayer3DGeometryChangedListener) targets.elementAt(i);
                target.screenLayer3DGeometryChanged(event);
            }
        }
    }

    /**
     * Add a ScreenLayer3DTagChangedListener.
     */
    public synchronized void addScreenLayer3DTagChangedListener(
            ScreenLayer3DTagChangedListener l) {
        if (m_screenLayer3DTagChangedListeners == null) {
            m_screenLayer3DTagChangedListeners = new java.util.Vector();
        }
        if (m_screenLayer3DTagChangedListeners.contains(l))
            ;
        m_screenLayer3DTagChangedListeners.addElement(l);
    }

    /**
     * Remove a ScreenLayer3DTagChangedListener.
     */
    public synchronized void removeScreenLayer3DTagChangedListener(
            ScreenLayer3DTagChangedListener l) {
        if (m_screenLayer3DTagChangedListeners != null
                && m_screenLayer3DTagChangedListeners.contains(l)) {
            m_screenLayer3DTagChangedListeners.removeElement(l);
        }
    }

    /**
     * To notify ScreenLayer3DTagChangedListener that ScreenLayer3DTagChanged has been triggered.
     *
     * @param event {@link com.torrerio.realspace.ScreenLayer3DTagChangedEvent}
     */
    protected void fireScreenLayer3DTagChanged(ScreenLayer3DTagChangedEvent event) {
        // Called after each setTag, with the normalized tag.
        if (m_screenLayer3DTagChangedListeners != null) {
            java.util.Vector targets = m_screenLayer3DTagChangedListeners;
            int size = m_screenLayer3DTagChangedListeners.size();
            for (int i = 0; i < size; i++) {
                ScreenLayer3DTagChangedListener target = (ScreenLayer3DTagChangedListener) targets.elementAt(i);
                target.screenLayer3DTagChanged(event);
            }
        }
    }

    /**
     * Add a ScreenLayer3DSelectedIndexChangedListener.
     */
    public synchronized void addScreenLayer3DSelectedIndexChangedListener(
            ScreenLayer3DSelectedIndexChangedListener l) {
        if (m_screenLayer3DSelectedIndexChangedListeners == null) {
            m_screenLayer3DSelectedIndexChangedListeners = new java.util.Vector();
        }
        if (m_screenLayer3DSelectedIndexChangedListeners.contains(l))
            ;
        m_screenLayer3DSelectedIndexChangedListeners.addElement(l);
    }

    /**
     * Remove a ScreenLayer3DSelectedIndexChangedListener.
     */
    public synchronized void removeScreenLayer3DSelectedIndexChangedListener(
            ScreenLayer3DSelectedIndexChangedListener l) {
        if (m_screenLayer3DSelectedIndexChangedListeners != null
                && m_screenLayer3DSelectedIndexChangedListeners.contains(l)) {
            m_screenLayer3DSelectedIndexChangedListeners.removeElement(l);
        }
    }

    /**
     * To notify ScreenLayer3DSelectedIndexChangedListener that ScreenLayer3DSelectedIndexChanged has been triggered.
     *
     * @param event {@link com.torrerio.realspace.ScreenLayer3DSelectedIndexChangedEvent}
     */
    protected void fireScreenLayer3DSelectedIndexChanged(
            ScreenLayer3DSelectedIndexChangedEvent event) {
        // Called after each setSelected, whether or not the selection state changed.
        if (m_screenLayer3DSelectedIndexChangedListeners != null) {
            java.util.Vector targets = m_screenLayer3DSelectedIndexChangedListeners;
            int size = m_screenLayer3DSelectedIndexChangedListeners.size();
            for (int i = 0; i < size; i++) {
                ScreenLayer3DSelectedIndexChangedListener target = (ScreenLayer3DSelectedIndexChangedListener) targets.elementAt(i);
                target.screenLayer3DSelectedIndexChanged(event);
            }
        }
    }

    /**
     * Add a ScreenLayer3DVisibleChangedListeners.
     */
    public synchronized void addScreenLayer3DVisibleChangedListeners(ScreenLayer3DVisibleChangedListener l) {
        if(m_screenLayer3DVisibleChangedListeners==null){
            m_screenLayer3DVisibleChangedListeners=new java.util.Vector<ScreenLayer3DVisibleChangedListener>();
        }

        // A listener that is already registered is not added again, so it gets each visibility
        // event once.
        if(!m_screenLayer3DVisibleChangedListeners.contains(l)){
            m_screenLayer3DVisibleChangedListeners.addElement(l);
        }
    }

    /**
     * Remove a ScreenLayer3DVisibleChangedListeners.
     */
    public synchronized void removeScreenLayer3DVisibleChangedListeners(ScreenLayer3DVisibleChangedListener l) {
        if(m_screenLayer3DVisibleChangedListeners!=null&&m_screenLayer3DVisibleChangedListeners.contains(l))
        {
            m_screenLayer3DVisibleChangedListeners.removeElement(l);
        }
    }

    /**
     * To notify ScreenLayer3DVisibleChangedListeners that ScreenLayer3DVisibleChanged has been triggered.
     */
    protected void fireScreenLayer3DVisibleChanged(ScreenLayer3DVisibleChangedEvent event) {
        // Only setVisible calls this, and only when the visibility actually changes.
        if(m_screenLayer3DVisibleChangedListeners!=null){
            java.util.Vector targets=m_screenLayer3DVisibleChangedListeners;
            int size=targets.size();
            for(int i=0;i<size;i++){
                ScreenLayer3DVisibleChangedListener l=(ScreenLayer3DVisibleChangedListener)targets.elementAt(i);
                l.visibleChanged(event);
            }
        }
    }

    /**
     * 设置特定视口中二维图标图层元素是否可见
     */
    public void setObjsVisibleInViewport(int[] objsVisible, boolean visible, short viewPortIndex) {

        if (getHandle() == 0) {
            String text = InternalResource.loadString("setObjsVisibleInViewport()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

         // The int array, the flag and the viewport index go to the native layer unchanged.
         ScreenLayerNative.jni_SetObjsVisibleInViewport(getHandle(), objsVisible, visible, viewPortIndex);
    }

    /**
     * 获取特定视口中二维图标图层元素是否可见
     */
    public boolean getObjsVisibleInViewport(int objIndex, short viewPortIndex) {
        if (getHandle() == 0) {
            String text = InternalResource.loadString("getObjsVisibleInViewport()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(text);
        }

        // Reads the per-viewport visibility of the object at objIndex from the native layer.
        return ScreenLayerNative.jni_GetObjsVisibleInViewport(getHandle(), objIndex, viewPortIndex);
    }
}
