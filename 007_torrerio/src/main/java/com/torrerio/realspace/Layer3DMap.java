/*
 * Wraps a native 3D layer that shows a 2D map, and exposes its map, cache, transparency and
 * multi-resolution settings by passing the layer's native handle to static JNI entry points in
 * Layer3DMapNative and Layer3DNative. Each public method first checks that getHandle() is non-zero
 * and throws IllegalStateException with a localized message once the layer has been disposed. The
 * 2D map wrapper is built lazily on the first getMap call and cached in m_map. clearHandle
 * releases that wrapper before the base class clears the layer's own handle.
 */
package com.torrerio.realspace;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;

import java.awt.Color;

/**
 * Instances are only created inside the package, from an existing native layer handle plus the
 * Layer3Ds collection that owns it.
 */
public class Layer3DMap extends Layer3D {

    /**
     * 图层所包含的二维地图
     */
    private Map m_map;

    /**
     * 获取图层所关联的二维地图
     *
     * @return 返回二维地图
     */
    public Map getMap() {
        // The disposed check comes before any native call, so a zero handle never reaches the
        // native side.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMap()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The wrapper is built once and reused, so repeated calls return the same Map object. If
        // the native call returns 0, m_map stays null, this call returns null, and the next call
        // tries again.
        if (m_map == null) {
            long handle = Layer3DMapNative.jni_GetMap(getHandle());
            if (handle != 0) {
                // The second argument is the runtime simple class name, so a subclass passes its
                // own name rather than "Layer3DMap".
                m_map = InternalMap.createInstance(handle, this.getClass().getSimpleName());
                // The workspace is read through the owning Layer3Ds and its scene at creation time
                // only. A workspace that appears after the map is cached is not attached here.
                Workspace workspace = this.getLayer3Ds().getScene().getWorkspace();
                if (workspace !=null)
                m_map.setWorkspace(workspace);
            }
        }
        // This can be null when the native layer reports no map.
        return m_map;
    }

    public String getCacheDirectory() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getCacheDirectory()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The path is read from the native layer on every call; nothing is cached on the Java
        // side.
        return Layer3DMapNative.jni_GetCacheDirectory(getHandle());
    }


    public void setCacheDirectory(String value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setCacheDirectory(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The string goes to the native side unchanged, with no null or format check here.
        Layer3DMapNative.jni_SetCacheDirectory(getHandle(), value);
    }

    /**
     * 获取缓存的最大容量
     *
     * @return 缓存的最大容量
     */
    public long getCacheCapacity() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getCacheCapacity()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // A long is used, so capacities above the int range pass through unchanged.
        return Layer3DMapNative.jni_GetCacheCapacity(getHandle());
    }

    /**
     * 设置缓存的最大容量
     *
     * @param value 缓存的最大容量
     */
    public void setCacheCapacity(long value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setCacheCapacity()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DMapNative.jni_SetCacheCapacity(getHandle(), value);
    }

    /**
     * 是否自动清除缓存
     */
    public boolean isCacheAutoCleared() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getAutoClearCache()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DMapNative.jni_GetAutoClearCache(getHandle());
    }

    /**
     * 设置是否自动清除缓存
     */
    public void setCacheAutoCleared(boolean value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setAutoClearCache(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DMapNative.jni_SetAutoClearCache(getHandle(), value);
    }

    /**
     * 图层是否启用缓存
     */
    public boolean isCacheEnabled() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("isCacheEnabled()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DMapNative.jni_IsUseCache(getHandle());
    }

    /**
     * 设置图层是否启用缓存
     */
    public void setCacheEnabled(boolean value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setCacheEnabled(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DMapNative.jni_SetUseCache(getHandle(), value);
    }

    /**
     * 图层是否启用透明
     */
    public boolean isTransparent() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("isTransparent()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DMapNative.jni_IsTransparent(getHandle());
    }

    /**
     * 设置图层是否启用透明
     */
    public void setTransparent(boolean value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DMapNative.jni_SetTransparent(getHandle(), value);
    }

    /**
     * 透明色
     */
    public Color getTransparentColor() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getTransparentColor()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Color(int) treats the packed value as RGB and forces alpha to 255. For example, a native
        // value of 0x80FF0000 becomes opaque red.
        return new Color(Layer3DMapNative.jni_GetTransparentColor(getHandle()));
    }

    /**
     * 设置透明色
     */
    public void setTransparentColor(java.awt.Color value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setTransparentColor(Color value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // getRGB packs alpha, red, green and blue into one int; Color.RED gives 0xFFFF0000. A null
        // argument fails with NullPointerException before the native call.
        Layer3DMapNative.jni_SetTransparentColor(getHandle(), value.getRGB());
    }

    /**
     * 透明色容差（0-255）
     */
    public int getTransparentColorTolerance() {
        // This returns whatever the native layer holds; the 0 to 255 range is enforced only by the
        // setter.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getTransparentColorTolerance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DMapNative.jni_GetTransparentColorTolerance(getHandle());
    }

    /**
     * 设置透明色容差（0-255）
     */
    public void setTransparentColorTolerance(int value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setTransparentColorTolerance(int value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // 容差须在0到255之间
        if (value < 0 || value > 255) {
            // Both bounds are inclusive, so 0 and 255 are accepted while -1 or 256 throw without
            // changing native state.
            String message = InternalResource.loadString("setTransparentColorTolerance(int value)", "TransparentColorTolerance_ShouldBetween0And255", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // This is reached only for values already checked to lie between 0 and 255.
        Layer3DMapNative.jni_SetTransparentColorTolerance(getHandle(), value);
    }

    /**
     * 图层是否支持金字塔显示
     */
    public boolean isRenderingWithMultiResolution() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("isRenderingWithMultiResolution()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Besides the handle check, the layer must still be present in its owner's layer list.
        // indexOf uses equals, and -1 means the layer was removed, which is reported as the owner
        // being disposed.
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource.loadString("isRenderingWithMultiResolution()", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // This flag is read through the general Layer3DNative entry point, not the map-specific
        // one used by the other accessors.
        return Layer3DNative.jni_IsRenderingWithMultiResolution(getHandle());
    }

    /**
     * 设置图层是否支持金字塔显示
     */
    public void setRenderingWithMultiResolution(boolean renderingWithMultiResolution) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setRenderingWithMultiResolution(boolean renderingWithMultiResolution)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The same membership rule applies to the setter, so a layer removed from its collection
        // cannot be changed even while its handle is non-zero.
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource.loadString("setRenderingWithMultiResolution(boolean renderingWithMultiResolution)", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DNative.jni_SetRenderingWithMultiResolution(getHandle(), renderingWithMultiResolution);
    }

    /**
     * 获取是否将背景色视为透明
     *
     * @return 背景是否透明
     */
    public boolean isBackgroundTransparent() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("isTransparent()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Background transparency is a separate native flag from the one read by isTransparent.
        return Layer3DMapNative.jni_IsBackTransparent(getHandle());
    }

    /**
     * 设置是否将背景色视为透明
     *
     * @param value 是否将背景色视为透明
     */
    public void setBackgroundTransparent(boolean value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // This changes only the background flag; the transparent color and tolerance settings are
        // set through their own calls.
        Layer3DMapNative.jni_SetBackTransparent(getHandle(), value);
    }

    Layer3DMap(long handle, Layer3Ds layer3Ds) {
        super(handle, layer3Ds);
    }

    @Override
    protected void clearHandle() {
        if (m_map != null) {
            InternalMap.clearHandle(m_map);
            m_map = null;
        }
        super.clearHandle();
    }

}
