/*
 * Carries the drawing settings for a 3D feature: altitude reference and extrusion, side and top
 * textures with tiling, fill and line styling, marker appearance, and the whole style as an XML
 * string. The copy constructor and copy() produce an object that owns its own texture array and
 * Color objects, while enums and strings are shared. Equality compares every field, and hashing
 * covers the same fields, with enums hashed through their names.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @see GeoStyle
 *
 */
public class GeoStyle3D implements Serializable {

    /**
     * 海拔参照模式
     */
    public AltitudeMode altitudeMode;

    /**
     * 海拔
     */
    public double bottomAltitude;

    /**
     * 拉伸高度
     */
    public double extendedHeight;

    /**
     * 侧面纹理文件
     */
    public String[] sideTextureFiles;

    /**
     * 填充模式
     */
    public FillMode3D fillMode;

    /**
     * 填充色
     */
    public Color fillForeColor;
    /**
     * 线颜色
     */
    public Color lineColor;
    /**
     * 线宽
     */
    public double lineWidth;
    /**
     * 标记的图标文件
     */
    public String markerIconFile;
    /**
     * 标记的图标文件缩放比例
     */
    public double markerIconScale;
    /**
     * 标记此点的颜色
     */
    public Color getMarkerColor;
    /**
     * 标记的大小
     */
    public double markerSize;
    /**
     * 沿水平方向（u）的贴图重复纹理坐标分量
     */
    public double tilingU;
    /**
     * 沿垂直方向（v）的贴图重复纹理坐标分量
     */
    public double tilingV;
    /**
     * 顶面纹理文件
     */
    public String topTextureFile;
    /**
     * 当前风格的所有配置，使用xml
     */
    public String xml;

    public GeoStyle3D() {
        //默认构造函数
    }

    /**
     * @param geoStyle3D 源对象
     */
    public GeoStyle3D(GeoStyle3D geoStyle3D) {
        // The source is passed to CommonUtil.checkArgument under the name geoStyle3D before any of
        // its fields are read.
        CommonUtil.checkArgument(geoStyle3D, "geoStyle3D");
        this.altitudeMode = geoStyle3D.altitudeMode;
        this.bottomAltitude = geoStyle3D.bottomAltitude;
        this.extendedHeight = geoStyle3D.extendedHeight;
        if (geoStyle3D.sideTextureFiles != null) {
            // A fresh array of the same length is filled slot by slot, so replacing an entry later
            // leaves the source untouched; the strings inside are shared because they cannot
            // change. A null array stays null.
            this.sideTextureFiles = new String[geoStyle3D.sideTextureFiles.length];
            for (int i = 0; i < geoStyle3D.sideTextureFiles.length; i++) {
                this.sideTextureFiles[i] = geoStyle3D.sideTextureFiles[i];
            }
        }

        this.fillMode = geoStyle3D.fillMode;
        if (geoStyle3D.fillForeColor != null) {
            // Each Color is rebuilt through its copy constructor only when present, so a null
            // color in the source stays null here.
            this.fillForeColor = new Color(geoStyle3D.fillForeColor);
        }

        if (geoStyle3D.lineColor != null) {
            this.lineColor = new Color(geoStyle3D.lineColor);
        }
        this.lineWidth = geoStyle3D.lineWidth;
        // Strings are assigned directly because they cannot be changed in place.
        this.markerIconFile = geoStyle3D.markerIconFile;
        this.markerIconScale = geoStyle3D.markerIconScale;

        if (geoStyle3D.getMarkerColor != null) {
            this.getMarkerColor = new Color(geoStyle3D.getMarkerColor);
        }
        this.markerSize = geoStyle3D.markerSize;
        this.tilingU = geoStyle3D.tilingU;
        this.tilingV = geoStyle3D.tilingV;
        this.topTextureFile = geoStyle3D.topTextureFile;
        this.xml = geoStyle3D.xml;
    }

    /**
     * 复制当前对象
     */
    public final GeoStyle3D copy() {
        // 通过复制构造函数完成复制
        return new GeoStyle3D(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoStyle3D rhs = (GeoStyle3D) obj;
        // EqualsBuilder compares the texture arrays element by element instead of by reference,
        // and it compares doubles by bit pattern, so NaN equals NaN but 0.0 differs from -0.0.
        return new EqualsBuilder()
                .append(this.bottomAltitude, rhs.bottomAltitude).append(this.extendedHeight, rhs.extendedHeight)
                .append(this.lineWidth, rhs.lineWidth).append(this.markerIconScale, rhs.markerIconScale)
                .append(this.markerSize, rhs.markerSize).append(this.tilingU, rhs.tilingU)
                .append(this.tilingV, rhs.tilingV).append(this.altitudeMode, rhs.altitudeMode)
                .append(this.fillForeColor, rhs.fillForeColor).append(this.fillMode, rhs.fillMode)
                .append(this.lineColor, rhs.lineColor).append(this.getMarkerColor, rhs.getMarkerColor)
                .append(this.sideTextureFiles, rhs.sideTextureFiles)
                .append(this.markerIconFile, rhs.markerIconFile)
                .append(this.topTextureFile, rhs.topTextureFile)
                .append(this.xml, rhs.xml)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The array is hashed by its elements,
        // which keeps the result consistent with the element-wise equals.
        HashCodeBuilder hcBuilder = new HashCodeBuilder(1007, 1009);
        hcBuilder.append(this.bottomAltitude).append(this.extendedHeight).append(this.lineWidth)
                .append(this.markerIconScale).append(this.markerSize).append(this.tilingU)
                .append(this.tilingV).append(this.fillForeColor).append(this.sideTextureFiles)
                .append(this.getMarkerColor).append(this.lineColor).append(this.markerIconFile)
                .append(this.topTextureFile).append(this.xml);

        // Enums are hashed by name instead of by Enum.hashCode, which is identity-based, so the
        // same style gives the same hash in every JVM run; a null mode adds nothing.
        if (this.altitudeMode != null) {
            hcBuilder.append(altitudeMode.name());
        }

        if (this.fillMode != null) {
            hcBuilder.append(fillMode.name());
        }
        return hcBuilder.toHashCode();
    }
}
