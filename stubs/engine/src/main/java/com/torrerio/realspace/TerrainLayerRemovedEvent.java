package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class TerrainLayerRemovedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public TerrainLayerRemovedEvent(TerrainLayers source, TerrainLayer arg1, int arg2, String arg3) {
		super(source);
	}
}
