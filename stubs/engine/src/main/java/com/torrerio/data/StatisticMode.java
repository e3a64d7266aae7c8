package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class StatisticMode extends Enum {

	private StatisticMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
