/*
 * Handles one column for ReaderSetAnonfunReadValuesClosure. For a fixed row, it reads the outer
 * tile's cell at (col, row) and appends a triple of value, absolute column and absolute row to
 * that row's list.
 */
package com.torrerio.services.providers.util;

import java.util.ArrayList;

import scala.Serializable;
import scala.Tuple3;
import scala.runtime.AbstractFunction1$mcZI$sp;
import scala.runtime.BoxesRunTime;

public final class ReaderSet$$anonfun$readValues$1$$anonfun$apply$mcZI$sp$1 extends AbstractFunction1$mcZI$sp implements Serializable {
    public static final long serialVersionUID = 0L;
    private final ReaderSetAnonfunReadValuesClosure $outer;
    private final ArrayList colList$1;
    private final int row$1;

    public final boolean apply(int col) {
        return apply$mcZI$sp(col);
    }

    public boolean apply$mcZI$sp(int col) {
        // The absolute position adds the outer start offsets, so startCol 100 and col 3 give
        // column 103. The value is read with getDouble, so integer cell types also come back as
        // doubles.
        Tuple3 value = new Tuple3(BoxesRunTime.boxToDouble(this.$outer.singleTile$1.getDouble(col, this.row$1)), BoxesRunTime.boxToInteger(this.$outer.startCol$1 + col), BoxesRunTime.boxToInteger(this.$outer.startRow$1 + this.row$1));
        return this.colList$1.add(value);
    }

    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(apply(BoxesRunTime.unboxToInt(v1)));
    }

    public ReaderSet$$anonfun$readValues$1$$anonfun$apply$mcZI$sp$1(ReaderSetAnonfunReadValuesClosure $outer, ArrayList colList$1, int row$1) {
        if ($outer == null) {
            throw null;
        }
        this.$outer = $outer;
        this.colList$1 = colList$1;
        this.row$1 = row$1;
    }
}
