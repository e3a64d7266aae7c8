package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoBillboardQuality extends Enum {

	private GeoBillboardQuality(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeoBillboardQuality value = new GeoBillboardQuality(0, 0);
}
