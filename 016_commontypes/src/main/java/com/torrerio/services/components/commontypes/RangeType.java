package com.torrerio.services.components.commontypes;

/**
 * 区间值域表达的范围类型定义
 */
public enum RangeType {
    /**
     * 表示范围闭区间。
     */
    CLOSE_CLOSE,
    /**
     * 表示包含下限而不包含上限的范围。
     */
    CLOSE_OPEN,
    /**
     * 表示包含上限而不包含下限的范围。
     */
    OPEN_CLOSE,
    /**
     * 表示范围开区间。
     */
    OPEN_OPEN;

}
