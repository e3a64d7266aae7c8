package com.torrerio.services.components.commontypes;

/**
 * 表示瓦片大小。
 */
public enum TileSize {

    /**
     * 像素尺寸为 256 的瓦片
     */
    SIZE_256(256),
    /**
     * 像素尺寸为 512 的瓦片
     */
    SIZE_512(512),
    /**
     * 像素尺寸为 1024 的瓦片
     */
    SIZE_1024(1024);

    /**
     * Pixel edge length of a square tile, e.g. SIZE_512 gives 512.
     */
    private final int intValue;

    TileSize(int intValue) {
        this.intValue = intValue;
    }

    /**
     * 返回瓦片大小数值
     *
     * @return int
     */
    public int intValue() {
        return this.intValue;
    }


}
