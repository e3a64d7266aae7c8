package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class LogLevel extends Enum {

	private LogLevel(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final LogLevel DEBUG = new LogLevel(0, 0);

	public static final LogLevel getUGCValue = new LogLevel(1, 1);
}
