package com.torrerio.services.components.commontypes;

/**
 * 栅格类型。
 */
public enum GridType {
    /**
     * 十字标线类型。
     */
    CROSS,
    /**
     * 网格线类型。
     */
    GRID,
    /**
     * 网格点类型。
     */
    POINT
}
