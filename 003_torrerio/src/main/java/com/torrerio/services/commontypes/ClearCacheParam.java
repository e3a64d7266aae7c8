/*
 * Describes which cached map images to clear: the map name, its scales, image size, area, custom
 * settings and the cache strategy class name. The copy constructor builds a new scale array and a
 * new Rect2D from the source bounds.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * @brief 清除指定缓存的参数
 */
public class ClearCacheParam implements Serializable {

    /**
     * 清除缓存的地图名字
     */
    public String   mapName;

    /**
     * 要清除的地图比例尺
     */
    public double[] mapScales;

    /**
     * 图片的宽
     */
    public int      picWidth;

    /**
     * 图片的高
     */
    public int      picHeight;

    /**
     * 需要清除缓存的范围
     */
    public Rect2D   bounds;

    /**
     * 方案定制参数信息
     */
    public String   customParams;

    /**
     * 缓存策略类
     */
    public String   cacheStrategyClass;

    /**
     * ClearCacheParam构造函数
     */
    public ClearCacheParam() {
        // 默认值-1
        picWidth = -1;
        picHeight = -1;
        // 采用缺省缓存策略
        cacheStrategyClass = "com.torrerio.services.utility.CacheStrategy";
    }

    /**
     * ClearCacheParam拷贝构造函数，深拷贝mapScales,bounds
     * 
     * @param param 指定需要拷贝的ClearCacheParam对象
     */

    public ClearCacheParam(ClearCacheParam param) {
        if (null == param) {
            throw new IllegalArgumentException("不能用空对象构造ClearCacheParam");
        }
        this.mapName = param.mapName;
        // A null mapScales or bounds stays null in the copy. The strings mapName, customParams and
        // cacheStrategyClass are assigned directly.
        if (null != param.mapScales) {
            // Copied element by element, so later edits to the source array do not reach this one.
            this.mapScales = new double[param.mapScales.length];
            for (int i = 0; i < param.mapScales.length; i++) {
                this.mapScales[i] = param.mapScales[i];
            }
        }
        if (null != param.bounds) {
            this.bounds = new Rect2D(param.bounds);
        }
        this.picWidth = param.picWidth;
        this.picHeight = param.picHeight;
        this.customParams = param.customParams;
        this.cacheStrategyClass = param.cacheStrategyClass;
    }
}
