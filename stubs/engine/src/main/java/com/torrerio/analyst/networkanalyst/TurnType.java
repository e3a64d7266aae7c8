package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TurnType extends com.torrerio.data.Enum {

	private TurnType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TurnType AHEAD = new TurnType(0, 0);

	public static final TurnType BACK = new TurnType(1, 1);

	public static final TurnType END = new TurnType(2, 2);

	public static final TurnType LEFT = new TurnType(3, 3);

	public static final TurnType NONE = new TurnType(4, 4);

	public static final TurnType RIGHT = new TurnType(5, 5);
}
