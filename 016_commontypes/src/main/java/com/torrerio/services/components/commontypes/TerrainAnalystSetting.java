package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Extent and cell size of the result of a terrain analysis.
 */
public class TerrainAnalystSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public Rectangle2D bounds;

    public BoundsType boundsType;

    public double cellSize;

    public CellSizeType cellSizeType;

    public TerrainAnalystSetting() {
    }

    /**
     * source must not be null. bounds is copied so the two settings do not share a rectangle; null
     * bounds stay null.
     */
    public TerrainAnalystSetting(TerrainAnalystSetting source) {
        this.bounds = source.bounds == null ? null : new Rectangle2D(source.bounds);
        this.boundsType = source.boundsType;
        this.cellSize = source.cellSize;
        this.cellSizeType = source.cellSizeType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TerrainAnalystSetting)) {
            return false;
        }
        TerrainAnalystSetting target = (TerrainAnalystSetting) obj;
        // Compares all four fields; cellSize matches by bit pattern.
        return new EqualsBuilder().append(bounds, target.bounds).append(boundsType, target.boundsType).append(cellSize, target.cellSize).append(cellSizeType, target.cellSizeType).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals.
        return new HashCodeBuilder(1215, 1217).append(bounds).append(boundsType).append(cellSize).append(cellSizeType).toHashCode();
    }
}
