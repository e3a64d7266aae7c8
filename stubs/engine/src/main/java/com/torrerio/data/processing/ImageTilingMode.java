package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ImageTilingMode extends com.torrerio.data.Enum {

	private ImageTilingMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ImageTilingMode GLOBAL = new ImageTilingMode(0, 0);

	public static final ImageTilingMode LOCAL = new ImageTilingMode(1, 1);
}
