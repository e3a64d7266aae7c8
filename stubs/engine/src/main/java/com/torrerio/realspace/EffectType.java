package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class EffectType extends com.torrerio.data.Enum {

	private EffectType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final EffectType POLYLINE = new EffectType(0, 0);
}
