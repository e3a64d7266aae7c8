package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GriddingLevel extends Enum {

	private GriddingLevel(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GriddingLevel getUGCValue = new GriddingLevel(0, 0);
}
