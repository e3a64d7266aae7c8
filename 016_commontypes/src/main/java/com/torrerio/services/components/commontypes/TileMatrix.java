package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A block of tiles: the index of its first (top-left) tile and its column and row counts.
 */
public class TileMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    public TileIndex startingIndex;

    public int columnCount;

    public int rowCount;

    /**
     * Per tile (by row, then column) whether it holds no value; null when not calculated.
     */
    public boolean[][] novalueFlags;

    public TileMatrix() {
    }

    public TileMatrix(int startColumnIndex, int startRowIndex, int columnCount, int rowCount) {
        // A new TileIndex is made for the start, so the matrix never shares one with the caller.
        this(new TileIndex(startColumnIndex, startRowIndex), columnCount, rowCount);
    }

    public TileMatrix(TileIndex startingIndex, int columnCount, int rowCount) {
        // The given index is stored as it is, so later changes to it move this matrix.
        this.startingIndex = startingIndex;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    /**
     * The block from its first (top-left) to its last (bottom-right) tile, both included.
     */
    public TileMatrix(TileIndex start, TileIndex end) {
        // Both ends count. Start (2,5) and end (4,5) give 3 columns and 1 row. An end left of or
        // above the start gives counts of zero or less, and nothing here checks for that.
        this(start, end.columnIndex - start.columnIndex + 1, end.rowIndex - start.rowIndex + 1);
    }

    public TileMatrix(TileMatrix tileMatrix) {
        // startingIndex is copied so the two matrices never share it.
        this.startingIndex = tileMatrix.startingIndex == null ? null : new TileIndex(tileMatrix.startingIndex);
        this.columnCount = tileMatrix.columnCount;
        this.rowCount = tileMatrix.rowCount;
        if (tileMatrix.novalueFlags != null) {
            this.novalueFlags = new boolean[tileMatrix.novalueFlags.length][];
            for (int i = 0; i < tileMatrix.novalueFlags.length; i++) {
                // Each row is cloned; a boolean row holds values, so the copy's flags are fully
                // its own.
                this.novalueFlags[i] = tileMatrix.novalueFlags[i] == null ? null : tileMatrix.novalueFlags[i].clone();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TileMatrix)) {
            return false;
        }
        TileMatrix target = (TileMatrix) obj;
        // novalueFlags takes no part in equality or hash, so matrices with the same start and
        // counts are equal whether or not flags are calculated.
        return new EqualsBuilder().append(startingIndex, target.startingIndex).append(columnCount, target.columnCount)
                .append(rowCount, target.rowCount).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1125, 1127).append(startingIndex).append(columnCount).append(rowCount).toHashCode();
    }
}
