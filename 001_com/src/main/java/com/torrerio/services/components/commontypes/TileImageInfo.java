package com.torrerio.services.components.commontypes;

/**
 * <p>
 * 瓦片参数类。该类用于定义生成瓦片的参数，包括瓦片格式。
 * </p>
 */
public class TileImageInfo {
    /**
     * 瓦片格式。
     */
    public String cacheTileFormat;

    /**
     * 压缩质量，默认值为 0。
     */
    public int compressionQuality = 0;

    /** 输出瓦片时是否消除锯齿。 */
    public boolean antialiasing;
}
