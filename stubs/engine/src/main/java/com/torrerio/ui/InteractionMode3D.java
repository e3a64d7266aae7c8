package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class InteractionMode3D extends com.torrerio.data.Enum {

	private InteractionMode3D(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final InteractionMode3D CUSTOMKEYBOARD = new InteractionMode3D(0, 0);

	public static final InteractionMode3D CUSTOMMOUSE = new InteractionMode3D(1, 1);

	public static final InteractionMode3D DEFAULT = new InteractionMode3D(2, 2);
}
