package com.torrerio.iportal.web.commontypes;

/**
 * 图层类别
 */
public enum LayerType {
    /**
     * 底图图层类型
     */
    BASE_LAYER,
    /**
     * 叠加图层类型
     */
    OVERLAY_LAYER,
    /**
     * 要素图层类型
     */
    FEATURE_LAYER,
    /**
     * 标注图层类型
     */
    MARKER_LAYER
}
