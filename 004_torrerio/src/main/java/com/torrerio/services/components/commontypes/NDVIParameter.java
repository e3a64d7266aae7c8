package com.torrerio.services.components.commontypes;

/**
 * 归一化植被指数（NDVI）的计算参数类
 */
public class NDVIParameter extends RasterFunctionParameter {
    /**
     * 红光波段的序号
     */
    public int redIndex = 0;
    /**
     * 近红外波段的序号
     */
    public int nirIndex = 1;
    /**
     * 结果的颜色表（GeoTrellis 颜色表字符串），为空时用默认渲染
     */
    public String colorMap;

    public NDVIParameter() {
        this.type = RasterFunctionType.NDVI;
    }
}
