package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ObjRotateOption extends com.torrerio.data.Enum {

	private ObjRotateOption(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
