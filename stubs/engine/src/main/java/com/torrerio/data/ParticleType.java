package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ParticleType extends Enum {

	private ParticleType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
