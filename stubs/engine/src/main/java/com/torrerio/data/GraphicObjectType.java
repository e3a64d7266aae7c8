package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values. The kind of symbol a plotting
 * symbol library node or graphic object holds: none (the library's root and its groups), a dot
 * symbol or an algorithm symbol (the two kinds a library counts).
 */
public class GraphicObjectType extends Enum {

	public GraphicObjectType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GraphicObjectType NONE = new GraphicObjectType(0, 0);
	public static final GraphicObjectType DOT = new GraphicObjectType(1, 1);
	public static final GraphicObjectType ALGO = new GraphicObjectType(2, 2);
}
