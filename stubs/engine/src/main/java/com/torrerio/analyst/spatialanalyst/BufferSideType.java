package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class BufferSideType extends com.torrerio.data.Enum {

	private BufferSideType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final BufferSideType FULL = new BufferSideType(0, 0);

	public static final BufferSideType LEFT = new BufferSideType(1, 1);

	public static final BufferSideType RIGHT = new BufferSideType(2, 2);
}
