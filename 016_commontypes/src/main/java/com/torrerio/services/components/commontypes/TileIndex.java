package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Position of a tile in its tile matrix.
 */
public class TileIndex implements Serializable {

    private static final long serialVersionUID = 1L;

    public int columnIndex;

    public int rowIndex;

    public TileIndex() {
    }

    public TileIndex(int columnIndex, int rowIndex) {
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
    }

    public TileIndex(TileIndex index) {
        // Both fields are ints, so this copy shares nothing with the source.
        this(index.columnIndex, index.rowIndex);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TileIndex)) {
            return false;
        }
        TileIndex target = (TileIndex) obj;
        return new EqualsBuilder().append(columnIndex, target.columnIndex).append(rowIndex, target.rowIndex).isEquals();
    }

    @Override
    public int hashCode() {
        // hashCode uses the same two fields as equals, so an index can serve as a map key.
        return new HashCodeBuilder(1121, 1123).append(columnIndex).append(rowIndex).toHashCode();
    }

    @Override
    public String toString() {
        // For example, column 3 and row 7 print as [3,7].
        return "[" + columnIndex + "," + rowIndex + "]";
    }
}
