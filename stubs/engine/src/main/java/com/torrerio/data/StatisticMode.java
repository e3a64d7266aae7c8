package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class StatisticMode extends Enum {

	private StatisticMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final StatisticMode AVERAGE = new StatisticMode(0, 0);

	public static final StatisticMode MAX = new StatisticMode(1, 1);

	public static final StatisticMode MIN = new StatisticMode(2, 2);

	public static final StatisticMode STDDEVIATION = new StatisticMode(3, 3);

	public static final StatisticMode SUM = new StatisticMode(4, 4);

	public static final StatisticMode VARIANCE = new StatisticMode(5, 5);
}
