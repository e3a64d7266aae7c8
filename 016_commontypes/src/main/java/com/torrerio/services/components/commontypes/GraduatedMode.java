package com.torrerio.services.components.commontypes;

/**
 * 等级分段使用的模式。
 */
public enum GraduatedMode {
    /**
     * 常量模式。
     */
    CONSTANT,
    /**
     * 平方根模式。
     */
    SQUAREROOT,
    /**
     * 对数模式。
     */
    LOGARITHM
}
