package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One of the cells a graphic object is drawn from: its points, kind, style and text, and which of
 * its properties may not be changed (the *Limit flags).
 */
public class GraphicObjectCell implements Serializable {
    private static final long serialVersionUID = 1L;

    public Point2D[] positionPoints;
    public int type;
    public int surroundLineType;
    public boolean surroundLineFlag;
    /**
     * style is used for drawing, while textStyle and textContent hold the cell's text.
     */
    public Style style;
    public TextStyle textStyle;
    public String textContent;
    public boolean polybezierClose;
    /**
     * When true, each Limit flag locks that property of the cell against changes.
     */
    public boolean lineTypeLimit;
    public boolean lineWidthLimit;
    public boolean lineColorLimit;
    public boolean fillLimit;
    public boolean fillColorLimit;
    public boolean surroundLineLimit;
    public boolean fontColorLimit;
}
