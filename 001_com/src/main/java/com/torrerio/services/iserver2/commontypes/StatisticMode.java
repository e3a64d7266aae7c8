package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 空间查询时，分组字段按照指定的统计模式进行统计。 取最大值 MAX 1 取最小值 MIN 2 取平均值 AVERAGE 3 求和 SUM 4 标准偏差 STDDEVIATION 5 方差 VARIANCE 6
 * @field 取最大值。
 * @field 取最小值。
 * @field 取平均值。
 * @field 和。表示求和。
 * @field 标准偏差。
 * @field 方差。
 */
class StatisticMode extends Enum {

    private static final long serialVersionUID = 1L;

    /**
     * The numbering starts at 1; the values are stored with each constant and must stay fixed.
     */
    public static final StatisticMode MAX = new StatisticMode(1);
    public static final StatisticMode MIN = new StatisticMode(2);
    public static final StatisticMode AVERAGE = new StatisticMode(3);
    public static final StatisticMode SUM = new StatisticMode(4);
    public static final StatisticMode STDDEVIATION = new StatisticMode(5);
    public static final StatisticMode VARIANCE = new StatisticMode(6);

    public StatisticMode() {
    }

    private StatisticMode(int value) {
        super(value);
    }
}
