package com.torrerio.services.components.commontypes;

/**
 * 标签过长的处理方式。
 */
public enum LabelOverLengthMode {
    /**
     * 不做特殊处理。
     */
    NONE,
    /**
     * 省略显示。
     */
    OMIT,
    /**
     * 换行显示。
     */
    NEWLINE
}
