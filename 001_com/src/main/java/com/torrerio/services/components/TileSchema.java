package com.torrerio.services.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * 影像集合的切片方案：切片大小、格式、DPI、起止级别与是否透明。
 */
public class TileSchema implements Serializable {
    /**
     * Fixed version id: changing it stops instances serialized earlier from being read back.
     */
    private static final long serialVersionUID = -2671400781366393049L;
    private TileSize tileSize;
    private TileFormat tileFormat;
    private int dpi;
    /**
     * The setters accept any int, and this class does not check that startLevel is not above
     * endLevel.
     */
    private int startLevel;
    private int endLevel;
    private boolean transparent;

    public TileSize getTileSize() {
        return tileSize;
    }

    public void setTileSize(TileSize tileSize) {
        this.tileSize = tileSize;
    }

    public TileFormat getTileFormat() {
        return tileFormat;
    }

    public void setTileFormat(TileFormat tileFormat) {
        this.tileFormat = tileFormat;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(int endLevel) {
        this.endLevel = endLevel;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TileSchema that = (TileSchema) o;
        // tileSize and tileFormat are compared with ==, so only the same instances match. hashCode
        // covers the same six fields, so add any new field to both.
        return dpi == that.dpi && startLevel == that.startLevel && endLevel == that.endLevel
                && transparent == that.transparent && tileSize == that.tileSize && tileFormat == that.tileFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tileSize, tileFormat, dpi, startLevel, endLevel, transparent);
    }
}
