package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Progress of a tileset export at one scale.
 */
public class TilesetExportScaleState implements Serializable {

    private static final long serialVersionUID = 1L;

    public double scaleDenominator;

    public double resolution;

    public TileMatrix tileMatrix;

    public long total;

    public long completed;

    public TilesetExportScaleState() {
    }

    /**
     * A null source throws NullPointerException. tileMatrix is rebuilt through its constructor
     * rather than shared by reference.
     */
    public TilesetExportScaleState(TilesetExportScaleState source) {
        this.scaleDenominator = source.scaleDenominator;
        this.resolution = source.resolution;
        this.tileMatrix = source.tileMatrix == null ? null : new TileMatrix(source.tileMatrix);
        this.total = source.total;
        this.completed = source.completed;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TilesetExportScaleState)) {
            return false;
        }
        TilesetExportScaleState target = (TilesetExportScaleState) obj;
        // EqualsBuilder compares doubles by bit pattern, so NaN equals NaN but 0.0 and -0.0
        // differ. The hash treats them the same way.
        return new EqualsBuilder().append(scaleDenominator, target.scaleDenominator).append(resolution, target.resolution).append(tileMatrix, target.tileMatrix).append(total, target.total).append(completed, target.completed).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1217, 1219).append(scaleDenominator).append(resolution).append(tileMatrix).append(total).append(completed).toHashCode();
    }
}
