package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GraphAxesTextDisplayMode extends com.torrerio.data.Enum {

	private GraphAxesTextDisplayMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GraphAxesTextDisplayMode ALL = new GraphAxesTextDisplayMode(0, 0);

	public static final GraphAxesTextDisplayMode NONE = new GraphAxesTextDisplayMode(1, 1);

	public static final GraphAxesTextDisplayMode YAXES = new GraphAxesTextDisplayMode(2, 2);
}
