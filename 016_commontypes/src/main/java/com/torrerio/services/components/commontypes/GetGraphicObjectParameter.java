package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * What a graphic object is made from: the library and code of its symbol, the points it is placed
 * on, how it is drawn, and optionally a scale point to move (newScalePointIndex of scalePoints to
 * newScalePoint).
 */
public class GetGraphicObjectParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * libID and code together pick the symbol.
     */
    public int libID;
    public int code;
    public Point2D[] inputPoints;
    public int symbolRank;
    public boolean negativeImage;
    public int surroundLineType;
    public int[] subSymbols;
    public double[] scaleValues;
    public Point2D[] scalePoints;
    public Point2D newScalePoint;
    /**
     * Index into scalePoints of the point that newScalePoint moves. It must lie within
     * scalePoints.
     */
    public int newScalePointIndex;
}
