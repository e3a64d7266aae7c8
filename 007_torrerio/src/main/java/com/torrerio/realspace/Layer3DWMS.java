/*
 * Wraps a native WMS scene layer and exposes its transparency, transparent color and tolerance,
 * multi-resolution rendering, background transparency and sub-layer visibility through
 * Layer3DNative calls keyed by the layer's handle. Most accessors refuse to act when the handle is
 * zero or when the layer no longer appears in its owning Layer3Ds list, and throw
 * IllegalStateException with a message loaded from realspace_resources. The
 * background-transparency and sub-layer methods check only the handle. Sub-layer names cross the
 * native boundary as one comma-joined string: it is split into an array on the way out and joined
 * on the way in. The last array read or written is kept in a field.
 */
package com.torrerio.realspace;

import java.awt.Color;

/**
 * <p>WMS图层对象，表示地图服务中的图层。 WMS 是网络地图服务标准。</p>
 *  <p>用户在成功添加 WMS 服务后，需要获取 WMS 可视的图层名，通常是通过发送 Capability 请求获取，
 * 服务返回 Capability 响应的 XML 文本后再解析得出，也可以直接在返回的 XML 文本中获取，
 * 可通过操作GetAllSubLayers方法获得图层名，然后通过操作SetVisibleSubLayers方法设置使其可见。</p>
 */

public class Layer3DWMS extends Layer3D {

    /**
     * Holds the array most recently returned by getVisibleSubLayers or passed to
     * setVisibleSubLayers; it starts as null until one of them runs.
     */
    private String[] m_visibleSubLayers = null;

    /**
     * Package-private, so only code in this package creates the wrapper, passing the native handle
     * and the owning collection on to Layer3D.
     */
    Layer3DWMS(long handle, Layer3Ds layer3Ds) {
        super(handle, layer3Ds);
    }

    /**
     * 返回 WMS 影像图层是否允许透明显示
     * 
     * @return 如果为 true 则支持透明显示，否则不支持透明。
     */
    public boolean isTransparent() {
        // A zero handle is treated as a disposed layer, so no native call is made with it.
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("isTransparent()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Linear search of the owner's layer list; if this layer has been removed from the
        // collection, the call fails here even though the handle is still non-zero.
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("isTransparent()", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Both guards passed, so the handle refers to a live layer still held by its collection.
        return Layer3DNative.jni_IsTransparent(getHandle());
    }

    /**
     * 设置 WMS 影像图层是否允许透明显示
     * 
     * @param transparent 如果参数的值为 true ，表示支持透明显示， false 为不支持。
     */
    public void setTransparent(boolean transparent) {
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("setTransparent(boolean transparent)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("setTransparent(boolean transparent)", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Same two guards as the getter, so a layer that has left its collection cannot be
        // changed.
        Layer3DNative.jni_SetTransparent(getHandle(), transparent);
    }

    /**
     * 返回 WMS 影像图层设置的透明色
     * 
     * @return 返回图层设置的透明色。
     */
    public Color getTransparentColor() {
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("getTransparentColor()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("getTransparentColor()", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // new Color(int) reads the low 24 bits as 0xRRGGBB and forces alpha to 255, so a native
        // value of 0x00FF00 comes back as opaque green.
        return new Color(Layer3DNative.jni_GetTransparentColor(getHandle()));
    }

    /**
     * 设置 WMS 影像图层设置的透明色
     * 
     * @param color 设置的透明色。
     */
    public void setTransparentColor(Color color) {

        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("setTransparentColor(Color color)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("setTransparentColor(Color color)", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // getRGB packs alpha into the top byte, so opaque red is sent as 0xFFFF0000; a null color
        // throws NullPointerException here, after both guards have passed.
        Layer3DNative.jni_SetTransparentColor(getHandle(), color.getRGB());
    }

    /**
     * 返回 WMS 影像图层设置的透明色的容差值
     * 
     * @return 透明色的容差值。
     */
    public int getTransparentColorTolerance() {
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("getTransparentColorTolerance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("getTransparentColorTolerance()", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Returns the native value unchanged; the Java side does not clamp it to the 0 to 255
        // range that the setter enforces.
        return Layer3DNative.jni_GetTransparentColorTolerance(getHandle());
    }

    /**
     * 设置 WMS 影像图层设置的透明色的容差值
     * 
     * @param colorTolerance 所设置的容差值，取值范围为 0 到 255 之间的整数。
     */
    public void setTransparentColorTolerance(int colorTolerance) {
        // The range check runs before the handle checks, so 256 or -1 throws IllegalStateException
        // even on a disposed layer, while 0 and 255 are accepted.
        if (colorTolerance < 0 || colorTolerance > 255) {
            String message = InternalResource
                    .loadString("setTransparentColorTolerance(int colorTolerance)", "TransparentColorTolerance_ShouldBetween0And255", "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("setTransparentColorTolerance(int colorTolerance)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("setTransparentColorTolerance(int colorTolerance)", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Reached only with a value from 0 to 255 on a live layer that is still in its collection.
        Layer3DNative.jni_SetTransparentColorTolerance(getHandle(), colorTolerance);
    }

    /**
     * 判断 WMS 图层是否使用多分辨率进行绘制
     * 如果 WMS 服务中的图层存在多个级别的图片，在地图显示过程中，可以进行多分辨率绘制。即在用户进行缩放操作的时候平台支持动态请求不同分辨率的图片进行绘制，可以提高缩放时的绘制效率。
     * @return WMS 图层是否使用多分辨率进行绘制
     */
    public boolean isRenderingWithMultiResolution() {
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("isRenderingWithMultiResolution()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("isRenderingWithMultiResolution()", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Reports the native flag that decides whether images of different resolutions are
        // requested while zooming.
        return Layer3DNative.jni_IsRenderingWithMultiResolution(getHandle());
    }

    /**
     * 设置WMS 图层是否使用多分辨率进行绘制
     * 如果 WMS 服务中的图层存在多个级别的图片，在地图显示过程中，可以进行多分辨率绘制。即在用户进行缩放操作的时候平台支持动态请求不同分辨率的图片进行绘制，可以提高缩放时的绘制效率。
     * @param renderingWithMultiResolution WMS 图层是否使用多分辨率进行绘制
     */
    public void setRenderingWithMultiResolution(boolean renderingWithMultiResolution) {
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("setRenderingWithMultiResolution(boolean renderingWithMultiResolution)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        if (getLayer3Ds().getLayersList().indexOf(this) == -1) {
            String message = InternalResource
                    .loadString("setRenderingWithMultiResolution(boolean renderingWithMultiResolution)", "Global_OwnerHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Stored natively; the Java side keeps no copy, so the getter always asks the native
        // layer.
        Layer3DNative.jni_SetRenderingWithMultiResolution(getHandle(), renderingWithMultiResolution);

    }

    /**
     * 判断WMS图层是否使用背景透明绘制
     * @return 是否使用背景透明绘制
     */
    public boolean isBackgroundTransparent() {
        // Only the handle is checked here; the owner-list lookup done by the transparency
        // accessors is not part of this method.
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("isBackgroundTransparent()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DNative.jni_IsBackTransparent(getHandle());

    }
    
    /**
     * 设置WMS图层是否使用背景透明绘制
     * @param value 是否使用背景透明绘制
     */
    public void setBackgroundTransparent(boolean value) {
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("setBackgroundTransparent(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Sets the native flag directly, after the same handle-only check as the getter.
        Layer3DNative.jni_SetBackTransparent(getHandle(), value);
    }   
       

    /**
     * <p>获取 WMS 图层服务中支持的所有子图层名称，如果包含多个子图层，则子图层名称之间通过逗号分隔，可以是通过设置 VisibleSubLayers 属性设置可见的子图层。</p>
     * <p>平台通过解析"GetCapabilities"请求响应返回的 XML 文档，获取该查询关键字对应的子图层名称。如果子图层名称列表中包含子图层的显示名称
     * （当 XML 文档中存在 Title 元素时，其对应的值则为 Layer 对应的子节点的显示名称），则返回的子图层名称为名称列表-显示名称列表。示例如下：</p>
     * <p>GetCapability 中包含的图层节点的 layerName 节点下含有 Title 子节点：{@code <Layer queryable="1"><Name>NE.GeographicLines</Name><Title>地理图层线</Title></Layer>}。</p>
     * <p>GetAllSubLayers 方法中返回的子图层名称为 layerName 节点的值-title 节点的值，如：“NE.GeographicLines - 地理图层线”。</p>
     * <p>当您不想显示含有 Title 的图层，可以通过 SetVisibleSubLayers 方法进行设置以过滤此图层的显示和显示使用的名字中包含的图层的显示名。</p>
     * <p>GetCapability 中包含的图层节点的 layerName 节点下不含有 Title 子节点：{@code <Layer queryable="1"><Name>China_Cities</Name></Layer>}。</p>
     * <p>GetAllSubLayers 方法中返回的子图层名称为 layerName 节点的值，如：“China_Cities”。</p>
     * <p>存在 Title 和不存在 Title 的子图层的 GetAllSubLayers 方法的返回区别，在当前情况下为 - 的存在与否。当服务中存在 Title 的子图层，即使该图层下没有子节点，也会导致该节点的命名多出一个 - 后跟空字符串的现象。</p>
     * @return 所有子图层名称集合
     */
    public String[] getAllSubLayers() {
        // Both locals are overwritten before use; the initial values matter only if the native
        // call throws.
        String[] subLayerString = null;
        String subLayers = "";

        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("getAllSubLayers()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The native side returns every sub-layer name as one comma-separated string, with titled
        // layers in the form name - title.
        subLayers = Layer3DNative.jni_GetAllSubLayers(getHandle());
        // A result of "A,B - Title" becomes {"A", "B - Title"}; String.split drops trailing empty
        // strings, so a trailing comma adds no empty element.
        subLayerString = subLayers.split(",");
        return subLayerString;
    }
 
  /**
    * 获取当前请求过程中 GetMap 方法请求中的 layers 参数对应内容
    * @return 当前可见子图层数组
   */
    public String[] getVisibleSubLayers() {
        String subLayers = "";

        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("getVisibleSubLayers()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The native layers string is read again on every call, so the result reflects changes
        // made elsewhere and not just the cached field.
        subLayers = Layer3DNative.jni_GetVisibleSubLayers(getHandle());
        // The same array is cached and returned, so a caller that edits it also edits
        // m_visibleSubLayers.
        m_visibleSubLayers = subLayers.split(",");
        return m_visibleSubLayers;
    }
    
    /**
     * <p>设置可见的子图层的名称。如果设置多个子图层，则子图层名称之间通过逗号分隔，没有设置可见的子图层则无法正常显示影像。
     *  可通过操作 GetAllSubLayers 方法获得图层名称，然后通过操作 SetVisibleSubLayers 方法设置。</p>
     *  <p>当图层名称中包含子图层的显示名称时（如 “aa-bb”，“aa”为服务图层的名称，“-bb”为显示名称），设置可见图层时的名称同样为“aa-bb”</p>
     * @param subLayers 可见的子图层的名称
     */
    public void setVisibleSubLayers(String[] subLayers) {
        // A null subLayers array passes this check and then throws NullPointerException at
        // subLayers.length.
        if (getHandle() == 0) {
            String message = InternalResource
                    .loadString("setVisibleSubLayers(String[] subLayers)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        String visibleSubLayer = "";
        // Every name is followed by a comma, so {"a", "b-c"} becomes "a,b-c," and an empty array
        // sends an empty string.
        for (int iIndex = 0; iIndex < subLayers.length; iIndex++) {
            visibleSubLayer += subLayers[iIndex];
            visibleSubLayer += ",";
        }
        Layer3DNative.jni_SetVisibleSubLayers(getHandle(), visibleSubLayer);
        // Keeps the caller's own array reference; later edits by the caller show up in the field
        // but are not sent to the native layer.
        m_visibleSubLayers = subLayers;
    }
   
    @Override
    protected void clearHandle() {
        super.clearHandle();
    }

}
