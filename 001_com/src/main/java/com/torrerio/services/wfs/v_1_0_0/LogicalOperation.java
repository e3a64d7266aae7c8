package com.torrerio.services.wfs.v_1_0_0;

/**
 * @description: 逻辑操作符，对应 WFS 的 filter 中的逻辑过滤条件
 */
public enum LogicalOperation {
    /**
     * setQuery always sets this to OR.
     */
    AND,
    OR
}
