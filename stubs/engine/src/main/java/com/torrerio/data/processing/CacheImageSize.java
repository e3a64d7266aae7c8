package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CacheImageSize extends com.torrerio.data.Enum {

	private CacheImageSize(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CacheImageSize SIZE1024 = new CacheImageSize(0, 0);

	public static final CacheImageSize SIZE128 = new CacheImageSize(1, 1);

	public static final CacheImageSize SIZE2048 = new CacheImageSize(2, 2);

	public static final CacheImageSize SIZE256 = new CacheImageSize(3, 3);

	public static final CacheImageSize SIZE512 = new CacheImageSize(4, 4);

	public static final CacheImageSize SIZE64 = new CacheImageSize(5, 5);
}
