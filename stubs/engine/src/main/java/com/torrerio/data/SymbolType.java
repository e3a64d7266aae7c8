package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SymbolType extends Enum {

	private SymbolType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SymbolType FILL = new SymbolType(0, 0);

	public static final SymbolType LINE = new SymbolType(1, 1);
}
