package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * A run of tiles in row order inside a column window: from its start tile to its end tile, both
 * included, where each row covers the columns rectLeft to rectLeft + rectWidth - 1 (the first row
 * begins at the start tile's column, the last one ends at the end tile's column). A run within one
 * row has rectLeft at its start column and rectWidth its length.
 */
public class TileBoundle implements Serializable {
    private static final long serialVersionUID = 5236412178945581102L;

    public TileIndex start;

    public TileIndex end;

    public int rectLeft;

    public int rectWidth;

    public TileBoundle(int startX, int startY, int endX, int endY, int rectLeft, int rectWidth) {
        this.start = new TileIndex(startX, startY);
        this.end = new TileIndex(endX, endY);
        this.rectLeft = rectLeft;
        this.rectWidth = rectWidth;
    }

    public long tileCount() {
        // Full rows times the width, plus the partial rows; the long cast keeps the product from
        // overflowing int. Example: start column 2 row 0, end column 1 row 2, rectLeft 1, width 3
        // gives 2*3 + 1 - 2 + 1 = 6.
        return (long) (end.rowIndex - start.rowIndex) * rectWidth + end.columnIndex - start.columnIndex + 1;
    }

    /**
     * The tile at the given place of the run, 0 being the start tile.
     */
    public TileIndex getTile(long index) {
        // The offset counts from rectLeft of the start row. In that example, index 2 gives offset
        // 3, which is column 1, row 1. rectWidth must not be zero, and index is not checked
        // against tileCount.
        long offset = start.columnIndex - rectLeft + index;
        return new TileIndex((int) (rectLeft + offset % rectWidth), (int) (start.rowIndex + offset / rectWidth));
    }
}
