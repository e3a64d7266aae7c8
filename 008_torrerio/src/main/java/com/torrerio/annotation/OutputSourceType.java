package com.torrerio.annotation;

/**
 * Where a process output value is read from.
 */
public enum OutputSourceType {

    /**
     * 从 return 获取输出参数
     */
    RETURN,
    /**
     * 从 parameter 获取输出参数
     */
    PARAMETER,
    /**
     * 从 field 获取输出参数
     */
    FIELD
}
