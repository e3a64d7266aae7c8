package com.torrerio.services.rest.management;

/**
 * 监控节点在一个时间段内的服务实例访问次数
 */
public class MonitorInsAccessStatisticsInfo {
    /**
     * 统计的时间范围：一天、两天、一周（按小时），一月（按天），一年（按月）
     */
    public enum InsAccessStatisticType {
        /**
         * Inserting a constant before others shifts their ordinal values.
         */
        DAY, TWODAY, WEEK, MONTH, YEAR
    }

    /**
     * 时间段的起始时间
     */
    public long start;

    /**
     * 时间段内的访问次数
     */
    public int accessCount;
}
