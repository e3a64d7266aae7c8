package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class LogTimeInterval extends Enum {

	private LogTimeInterval(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final LogTimeInterval NONE = new LogTimeInterval(0, 0);

	public static final LogTimeInterval getUGCValue = new LogTimeInterval(1, 1);
}
