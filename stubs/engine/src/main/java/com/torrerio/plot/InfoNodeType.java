package com.torrerio.plot;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native engine's Java API: enumeration values. The kind of a node of a plotting
 * symbol library's tree: its root, a group of nodes, or a symbol.
 */
public class InfoNodeType extends Enum {

	private InfoNodeType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final InfoNodeType ROOT = new InfoNodeType(0, 0);
	public static final InfoNodeType GROUP = new InfoNodeType(1, 1);
	public static final InfoNodeType SYMBOL = new InfoNodeType(2, 2);
}
