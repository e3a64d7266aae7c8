package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.StatisticMode;

import java.io.Serializable;

/**
 * 字段统计的结果：统计值和统计方式。
 */
public class StatisticResult implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public double result;
    public StatisticMode mode;
}
