package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class EditType extends Enum {

	private EditType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final EditType CUSTOM = new EditType(0, 0);
}
