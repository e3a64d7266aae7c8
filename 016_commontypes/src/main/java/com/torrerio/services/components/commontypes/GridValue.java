package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 栅格数据集一个单元格的值：所在行列号、值，以及单元格中心点。
 */
public class GridValue implements Serializable {
    /**
     * row and column give the cell's place in the grid; centerPoint gives its position in the
     * plane.
     */
    private static final long serialVersionUID = 1L;

    public int row;

    public int column;

    public double value;

    public Point2D centerPoint;
}
