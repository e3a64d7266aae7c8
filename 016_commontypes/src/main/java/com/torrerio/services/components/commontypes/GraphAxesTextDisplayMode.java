package com.torrerio.services.components.commontypes;

/**
 * 图表刻度值显示模式。
 */
public enum GraphAxesTextDisplayMode {
    /**
     * 显示所有刻度值。
     */
    ALL,
    /**
     * 不显示所有刻度值。
     */
    NONE,
    /**
     * 只显示 Y 轴刻度值。
     */
    YAXES
}
