package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class TerrainLayerVisibleChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public TerrainLayerVisibleChangedEvent(Object source) {
		super(source);
	}
}
