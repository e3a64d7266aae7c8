package com.torrerio.services.components.commontypes;

/**
 * 点坐标类型
 *
 */
public enum CoordinateType {
    /**
     * 坐标类型为像素坐标
     */
    Pixel,
    /**
     * 坐标类型为地图坐标
     */
    Map
}
