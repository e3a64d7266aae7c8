package com.torrerio.services.precache.commontypes;

/**
 * 地图缓存指定比例尺及对应完成切片缓存相关信息
 */
public class ScaleInfo {
    /** 比例尺对应切片缓存等级 */
    public int level;

    /** 地图缓存比例尺 */
    public double scale;

    /** 当前比例尺下已经完成的总的缓存数量 */
    public long curCount;

    /** 当前比例尺下地图缓存总数 */
    public long totalCount;

    /**
     * 创建地图缓存指定比例尺及对应完成切片缓存信息
     */
    public ScaleInfo() {

    }

    /**
     * 通过指定 ScaleInfo 对象， 初始化 ScaleInfo 实例。
     * 
     * @param scaleInfo 指定的 ScaleInfo 对象。
     */
    public ScaleInfo(ScaleInfo scaleInfo) {
        // A null source yields a zero-valued ScaleInfo instead of throwing, unlike the other copy
        // constructors in this package.
        if (scaleInfo != null) {
            this.level = scaleInfo.level;
            this.scale = scaleInfo.scale;
            this.curCount = scaleInfo.curCount;
            this.totalCount = scaleInfo.totalCount;
        }
    }
}
