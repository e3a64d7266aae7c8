package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * <br> 文件名称：TMSTileSet.java <br> <br> 文件描述：Tms图幅信息，描述地图中可用切片信息 <br> <br>
 */
public class TMSTileSet implements Serializable {

    /**
     * 序列化 <br>
     */
    private static final long serialVersionUID = 6488207868136965777L;

    /**
     * The unitsPerPixel argument is stored in the unitPerPixel field.
     */
    public TMSTileSet(String href, double unitsPerPixel, int order) {
        this.href = href;
        this.unitPerPixel = unitsPerPixel;
        this.order = order;
    }

    public TMSTileSet() {
    }

    /**
     * 切片资源地址
     */
    public String href;
    /**
     * <p> 每像素对应的地图单位数（分辨率） </p>
     * <pre><code> Suppose we have a multiscale tiled map of the world with the Spherical Mercator
     * projection (<projection epsg="900913"/>) with linked tilesets at the
     * following resolutions (pixels are typically 256x256):
     *
     * <tileset href="..." units-per-pixel="156543.03392804062" order="0" />
     * <tileset href="..." units-per-pixel="19567.87924100512" order="1" />
     * <tileset href="..." units-per-pixel="2445.98490512564" order="2" />
     * <tileset href="..." units-per-pixel="305.748113140705" order="3" />
     * <tileset href="..." units-per-pixel="38.2185141425881" order="4" />
     * </code></pre>
     */
    public double unitPerPixel;
    /**
     * 切片编号
     */
    public int order;

    @Override
    public int hashCode() {
        // Hashes href, unitPerPixel and order, the same fields equals uses.
        return new HashCodeBuilder(1303220935, 1303220937).append(href).append(unitPerPixel).append(order).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // An exact class match is required, so a subclass instance is never equal.
        if (obj.getClass() != getClass()) {
            return false;
        }

        TMSTileSet another = (TMSTileSet) obj;
        EqualsBuilder builder = new EqualsBuilder();

        // unitPerPixel is compared by bit pattern, so resolutions must match exactly, not within a
        // tolerance.
        return builder.append(this.href, another.href).append(this.unitPerPixel, another.unitPerPixel)
                .append(this.order, another.order).isEquals();
    }

}
