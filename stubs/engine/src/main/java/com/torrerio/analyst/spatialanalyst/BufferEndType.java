package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class BufferEndType extends com.torrerio.data.Enum {

	private BufferEndType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final BufferEndType FLAT = new BufferEndType(0, 0);

	public static final BufferEndType ROUND = new BufferEndType(1, 1);
}
