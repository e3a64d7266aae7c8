package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class VolumeRenderMode extends com.torrerio.data.Enum {

	private VolumeRenderMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final VolumeRenderMode VOLUMERENDERING = new VolumeRenderMode(0, 0);
}
