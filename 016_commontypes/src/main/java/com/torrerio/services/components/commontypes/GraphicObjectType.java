package com.torrerio.services.components.commontypes;

/**
 * 标绘符号的类型，与引擎的图形对象类型同名。
 */
public enum GraphicObjectType {
    /**
     * 不是符号（根节点和分组节点）。
     */
    NONE,
    /**
     * 点标号。
     */
    DOT,
    /**
     * 算法标号。
     */
    ALGO
}
