package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ImageInterpolationMode extends com.torrerio.data.Enum {

	private ImageInterpolationMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ImageInterpolationMode NEARESTNEIGHBOR = new ImageInterpolationMode(0, 0);
}
