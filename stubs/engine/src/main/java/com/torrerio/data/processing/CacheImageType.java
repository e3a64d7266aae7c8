package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CacheImageType extends com.torrerio.data.Enum {

	private CacheImageType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CacheImageType JPG_PNG = new CacheImageType(0, 0);

	public static final CacheImageType PNG = new CacheImageType(1, 1);
}
