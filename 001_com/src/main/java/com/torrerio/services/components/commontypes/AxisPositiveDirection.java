/*
 * Two-valued enum naming the positive axis directions, right-down or right-up.
 */
package com.torrerio.services.components.commontypes;

public enum AxisPositiveDirection {
    /**
     * 右下
     */
    RIGHTDOWN,
    /**
     * 右上
     */
    RIGHTUP
}
