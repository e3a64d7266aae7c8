package com.torrerio.services.components.commontypes;

/**
 * 切片颜色类型
 */
public enum TileColorType {

    /**
     * <p>普通切片。</p>
     */
    NORMAL,

    /**
     * <p>不含要素的切片。</p>
     */
    NOFEATURESPIC,

    /**
     * <p>纯色切片。</p>
     */
    PURECOLORPIC
}
