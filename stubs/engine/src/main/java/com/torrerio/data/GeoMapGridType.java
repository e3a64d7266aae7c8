package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoMapGridType extends Enum {

	private GeoMapGridType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeoMapGridType REFERENCEGRID = new GeoMapGridType(0, 0);
}
