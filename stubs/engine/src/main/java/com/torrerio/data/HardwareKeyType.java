package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class HardwareKeyType extends Enum {

	private HardwareKeyType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final HardwareKeyType INVALIDTYPE = new HardwareKeyType(0, 0);
}
