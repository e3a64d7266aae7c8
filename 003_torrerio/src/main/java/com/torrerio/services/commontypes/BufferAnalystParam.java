/*
 * Holds buffer analysis settings: left and right distances, end style, side type and the number of
 * segments that approximate a half circle; the copy constructor duplicates all five fields.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * @brief 缓冲区左右的缓冲距离和缓冲多边形左右端点的样式类。
 * 
 */

public class BufferAnalystParam implements Serializable {

    /**
     * 左缓冲距离
     */
    public double               leftDistance;

    /**
     * 右缓冲距离
     */
    public double               rightDistance;

    /**
     * 缓冲区端点样式
     */
    public BufferEndType        bufferEndType;

    /**
     * 缓冲左右区域类型
     */
    public BufferSideType       bufferSideType;

    /**
     * 半圆离散段数
     */
    public int                  semicircleLineSegment;

    /**
     * BufferAnalystParam 构造函数。
     */
    public BufferAnalystParam() {
        // The defaults give round ends drawn with 12 segments per half circle. Both distances stay
        // 0 and bufferSideType stays null.
        bufferEndType = BufferEndType.ROUND;
        semicircleLineSegment = 12;
    }

    /**
     * BufferAnalystParam 构造函数。
     * 
     * @param param BufferAnalystParam对象
     */
    public BufferAnalystParam(BufferAnalystParam param) {
        // A null source throws IllegalArgumentException instead of yielding an object with
        // defaults.
        if (null != param) {
            this.leftDistance = param.leftDistance;
            this.rightDistance = param.rightDistance;
            this.semicircleLineSegment = param.semicircleLineSegment;
            this.bufferEndType = param.bufferEndType;
            this.bufferSideType = param.bufferSideType;
        } else {
            throw new IllegalArgumentException("不能用空对象构造BufferAnalystParam");
        }
    }
}
