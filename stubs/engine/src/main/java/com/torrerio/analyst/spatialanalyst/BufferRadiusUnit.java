package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class BufferRadiusUnit extends com.torrerio.data.Enum {

	private BufferRadiusUnit(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final BufferRadiusUnit CentiMeter = new BufferRadiusUnit(0, 0);

	public static final BufferRadiusUnit DeciMeter = new BufferRadiusUnit(1, 1);

	public static final BufferRadiusUnit KiloMeter = new BufferRadiusUnit(2, 2);

	public static final BufferRadiusUnit Meter = new BufferRadiusUnit(3, 3);

	public static final BufferRadiusUnit MiliMeter = new BufferRadiusUnit(4, 4);
}
