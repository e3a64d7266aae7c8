package com.torrerio.services.rest.commontypes;

/**
 * 地图图片资源的种类：图片、跟踪图层图片、全幅图、切片、鹰眼图。
 */
public enum ImageResourceType {
    /**
     * Declaration order sets ordinal(); reordering changes any value derived from it.
     */
    IMAGE, TRACKINGLAYERIMAGE, ENTIREIMAGE, TILEIMAGE, OVERVIEW
}
