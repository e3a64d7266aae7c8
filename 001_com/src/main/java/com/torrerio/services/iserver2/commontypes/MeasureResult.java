/*
 * Holds the distance and area produced by a measurement as public fields.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * 量算结果。
 */
class MeasureResult implements Serializable {

    /**
     * 序列化版本号。
     */
    private static final long serialVersionUID = 1L;

    /**
     * 量算结果的距离。
     */
    public double distance;

    /**
     * 量算结果的面积。
     */
    public double area;

    /**
     * 量算结果构造函数。
     */
    public MeasureResult() {
        // Both fields start at -1 rather than 0 until a result is filled in.
        this.area = -1;
        this.distance = -1;
    }
}
