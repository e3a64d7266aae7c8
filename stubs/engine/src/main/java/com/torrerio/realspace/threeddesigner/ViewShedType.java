package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ViewShedType extends com.torrerio.data.Enum {

	private ViewShedType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
