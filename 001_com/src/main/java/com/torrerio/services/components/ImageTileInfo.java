package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.List;

/**
 * 影像集合的切片信息：级别、DPI、坐标系、原点、范围、切片格式、宽高与是否透明。
 */
public class ImageTileInfo implements Serializable {
    /**
     * No equals is defined, so two tile infos are equal only when they are the same object.
     */
    private static final long serialVersionUID = 3185474553061916010L;
    /**
     * Kept as given, and the getter returns the same list, so changes made to it show here.
     */
    private List<LODInfo> levels;
    /**
     * dpi, width and height are ints and read 0 until set, and transparent reads false.
     */
    private int dpi;
    private String crs;
    private Point2D origin;
    private Rectangle2D extent;
    private TileFormat format;
    private int width;
    private int height;
    private boolean transparent;

    public List<LODInfo> getLevels() {
        return levels;
    }

    public void setLevels(List<LODInfo> levels) {
        this.levels = levels;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String getCrs() {
        return crs;
    }

    public void setCrs(String crs) {
        this.crs = crs;
    }

    public Point2D getOrigin() {
        return origin;
    }

    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    public Rectangle2D getExtent() {
        return extent;
    }

    public void setExtent(Rectangle2D extent) {
        this.extent = extent;
    }

    public TileFormat getFormat() {
        return format;
    }

    public void setFormat(TileFormat format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
}
