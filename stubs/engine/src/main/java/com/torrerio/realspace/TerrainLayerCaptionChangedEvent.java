package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class TerrainLayerCaptionChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public TerrainLayerCaptionChangedEvent(Object source) {
		super(source);
	}
}
