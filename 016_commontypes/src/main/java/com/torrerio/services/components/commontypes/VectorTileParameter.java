/*
 * Holds the inputs of a vector tile request as public fields that callers fill in directly;
 * nothing is checked or defaulted except coordinateType, which starts as Pixel. Equality and
 * hashCode compare the fields one by one through the commons-lang builders. A second hash,
 * toStatusHashCode, covers only the content-related fields, so requests for different positions
 * with the same styling share one value. The x, y, z and tileOutputType fields take part in
 * neither equals nor any hash.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class VectorTileParameter implements Serializable {

    public String name;
    /**
     * 查询的坐标的范围。
     */
    public Rectangle2D bounds;
    /**
     * 查询的比例尺。
     */
    public double scale;
    /**
     * 查询的图层名称。
     */
    public VectorTileLayer[] layers;
    /**
     * 查询的视图范围。
     */
    public Rectangle2D viewBounds;

    /**
     * 查询的坐标原点
     */
    public Point2D originPoint;
    /**
     * 请求的当前地图的投影信息
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 如果请求单张瓦片则viewer值为该瓦片的大小如果为矢量瓦片该信息为请求的viewer
     */
    public Rectangle viewer;

    /**
     * 缓存开关
     */
    public boolean cacheEnabled;

    /**
     * 扩展属性
     */
    public String expands;

    /**
     * 返回Geometry的同时应该返回属性信息
     */
    public boolean returnAttributes;

    /**
     * 返回几何的类型
     */
    public CoordinateType coordinateType = CoordinateType.Pixel;

    /**
     * 是否返回切割边
     */
    public boolean returnCutEdges;

    /**
     * 当前的压缩容限
     */
    public int compressTolerance;

    /**
     * 瓦片类型：矢量瓦片或 MVT 矢量瓦片。
     */
    public TileType tileType;

    /**
     * 瓦片的列号、行号和级别（ZXY 方式请求单张瓦片时）。
     */
    public String x;

    public String y;

    public String z;

    /**
     * 瓦片的定位方式：视口范围、z/x/y 或比例尺与 x/y
     */
    public TileOutputType tileOutputType;

    /**
     * 构造函数，空的
     */
    public VectorTileParameter() {
    }

    /**
     * 获取矢量瓦片参数中与瓦片内容相关（与瓦片位置无关）的属性的哈希值：不含范围、比例尺、原点和视口。
     *
     * @return 与瓦片内容相关属性的哈希值
     */
    public int toStatusHashCode() {
        // Leaves out scale, bounds, viewBounds, originPoint, viewer, cacheEnabled and tileType.
        // HashCodeBuilder walks the layers array element by element, so equal layer contents give
        // equal hashes even when the arrays are different objects. coordinateType is hashed
        // through its string form, so a null coordinateType hashes like the text "null".
        return new HashCodeBuilder(211, 213) //
                .append(name).append(layers).append(prjCoordSys) //
                .append(expands).append(returnAttributes).append(compressTolerance) //
                .append(String.valueOf(coordinateType)).append(returnCutEdges) //
                .toHashCode();
    }

    @Override
    public int hashCode() {
        // Covers the same fields that equals compares, which keeps the equals/hashCode contract;
        // x, y, z and tileOutputType are left out of both, so two requests that differ only in
        // tile coordinates count as equal.
        return new HashCodeBuilder(211, 213) //
                .append(name).append(scale).append(layers).append(viewBounds).append(bounds) //
                .append(originPoint).append(prjCoordSys).append(viewer) //
                .append(cacheEnabled).append(expands) //
                .append(returnAttributes).append(compressTolerance).append(String.valueOf(coordinateType)).append(returnCutEdges).append(tileType) //
                .toHashCode();
    }


    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof VectorTileParameter)) {
            return false;
        }

        VectorTileParameter param = (VectorTileParameter) obj;

        // Arrays such as layers are compared element by element. The double scale is compared by
        // its bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
        return new EqualsBuilder() //
                .append(name, param.name).append(scale, param.scale).append(layers, param.layers) //
                .append(viewBounds, param.viewBounds).append(bounds, param.bounds) //
                .append(originPoint, param.originPoint).append(prjCoordSys, param.prjCoordSys) //
                .append(viewer, param.viewer) //
                .append(cacheEnabled, param.cacheEnabled).append(expands, param.expands) //
                .append(returnAttributes, param.returnAttributes) //
                .append(compressTolerance, param.compressTolerance).append(coordinateType, param.coordinateType).append(returnCutEdges, param.returnCutEdges) //
                .append(tileType, param.tileType) //
                .isEquals();
    }
}
