package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class TerrainLayerAddedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public TerrainLayerAddedEvent(TerrainLayers source, TerrainLayer arg1) {
		super(source);
	}
}
