/*
 * Collects the values of singleTile$1 row by row. For each row index it creates a new list and
 * runs ReaderSet$$anonfun$readValues$1$$anonfun$apply$mcZI$sp$1 over every column to fill it with
 * (value, absolute column, absolute row) triples. It then appends that row list to totalList$1.
 * The start offsets and the tile are public because the per-column function reads them.
 */
package com.torrerio.services.providers.util;

import geotrellis.raster.Tile;

import java.util.ArrayList;

import scala.Predef$;
import scala.Serializable;
import scala.runtime.AbstractFunction1$mcZI$sp;
import scala.runtime.BoxesRunTime;
import scala.runtime.RichInt$;

public final class ReaderSetAnonfunReadValuesClosure extends AbstractFunction1$mcZI$sp implements Serializable {
    public static final long serialVersionUID = 0L;
    public final int startCol$1;
    public final int startRow$1;
    private final ArrayList totalList$1;
    public final Tile singleTile$1;

    public final boolean apply(int row) {
        return apply$mcZI$sp(row);
    }

    public boolean apply$mcZI$sp(int row) {
        ArrayList colList = new ArrayList();
        // Columns run from 0 up to cols() - 1, so a tile with zero columns still adds an empty row
        // list.
        RichInt$.MODULE$.until$extension0(Predef$.MODULE$.intWrapper(0), BoxesRunTime.unboxToInt(this.singleTile$1.cols())).foreach(new ReaderSet$$anonfun$readValues$1$$anonfun$apply$mcZI$sp$1(this, colList, row));
        return this.totalList$1.add(colList);
    }

    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(apply(BoxesRunTime.unboxToInt(v1)));
    }

    public ReaderSetAnonfunReadValuesClosure(ReaderSet $outer, int startCol$1, int startRow$1, ArrayList totalList$1, Tile singleTile$1) {
        this.startCol$1 = startCol$1;
        this.startRow$1 = startRow$1;
        this.totalList$1 = totalList$1;
        this.singleTile$1 = singleTile$1;
    }
}
