package com.torrerio.services.components.commontypes;

/**
 * 表示拐弯类型。
 */
public enum TurnType {
    /**
     * 直行。
     */
    AHEAD,
    /**
     * 调头。
     */
    BACK,
    /**
     * 结束。
     */
    END,
    /**
     * 左转。
     */
    LEFT,
    /**
     * 右转。
     */
    RIGHT,
    /**
     * 无拐弯。
     */
    NONE
}
