package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PolylineType extends com.torrerio.data.Enum {

	private PolylineType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final PolylineType ARROW_DASH = new PolylineType(0, 0);

	public static final PolylineType ARROW_GLOW = new PolylineType(1, 1);

	public static final PolylineType ARROW = new PolylineType(2, 2);

	public static final PolylineType DASH = new PolylineType(3, 3);

	public static final PolylineType GLOW = new PolylineType(4, 4);

	public static final PolylineType NONE = new PolylineType(5, 5);

	public static final PolylineType OUTLINE = new PolylineType(6, 6);
}
