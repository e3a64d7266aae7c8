package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class LayerGroupRemovedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public LayerGroupRemovedEvent(Layers source, LayerGroup arg1, Object arg2, int arg3) {
		super(source);
	}
}
