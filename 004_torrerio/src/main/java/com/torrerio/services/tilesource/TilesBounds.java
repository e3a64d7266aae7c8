package com.torrerio.services.tilesource;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The column and row range of the tiles available at one level of a terrain cache.
 */
public class TilesBounds implements Serializable {
    private static final long serialVersionUID = 1L;

    public int level;

    public int startCol;

    public int startRow;

    public int endCol;

    public int endRow;

    public TilesBounds() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TilesBounds)) {
            return false;
        }
        TilesBounds other = (TilesBounds) obj;
        // All five fields count, so the same column and row range at two different levels is
        // unequal; hashCode appends the same fields in the same order to stay consistent with
        // equals.
        return new EqualsBuilder().append(this.level, other.level).append(this.startCol, other.startCol)
                .append(this.startRow, other.startRow).append(this.endCol, other.endCol).append(this.endRow, other.endRow)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1325, 1327).append(this.level).append(this.startCol).append(this.startRow)
                .append(this.endCol).append(this.endRow).toHashCode();
    }
}
