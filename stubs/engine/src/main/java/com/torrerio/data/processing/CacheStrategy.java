package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CacheStrategy extends com.torrerio.data.Enum {

	private CacheStrategy(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
