package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values. The kind of line drawn around a plotting symbol; the values are the
 * engine's, handed over as they come.
 */
public class SurroundLineType extends Enum {

	public SurroundLineType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
