package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CompactFileOpenMode extends com.torrerio.data.Enum {

	private CompactFileOpenMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CompactFileOpenMode ReadWrite = new CompactFileOpenMode(0, 0);

	public static final CompactFileOpenMode value = new CompactFileOpenMode(1, 1);
}
