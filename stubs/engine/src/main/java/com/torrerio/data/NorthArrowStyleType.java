package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class NorthArrowStyleType extends Enum {

	private NorthArrowStyleType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final NorthArrowStyleType IMAGEFILE = new NorthArrowStyleType(0, 0);
}
