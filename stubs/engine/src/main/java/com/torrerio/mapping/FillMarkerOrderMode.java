package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FillMarkerOrderMode extends com.torrerio.data.Enum {

	private FillMarkerOrderMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final FillMarkerOrderMode GeometryTopLeft = new FillMarkerOrderMode(0, 0);

	public static final FillMarkerOrderMode LayerTopLeft = new FillMarkerOrderMode(1, 1);
}
