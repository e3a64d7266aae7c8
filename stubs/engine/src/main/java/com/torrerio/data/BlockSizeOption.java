package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class BlockSizeOption extends Enum {

	private BlockSizeOption(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final BlockSizeOption getUGCValue = new BlockSizeOption(0, 0);
}
