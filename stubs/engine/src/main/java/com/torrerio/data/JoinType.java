package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class JoinType extends Enum {

	private JoinType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
