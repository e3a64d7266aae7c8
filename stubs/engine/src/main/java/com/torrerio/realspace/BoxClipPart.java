package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class BoxClipPart extends com.torrerio.data.Enum {

	private BoxClipPart(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final BoxClipPart value = new BoxClipPart(0, 0);
}
