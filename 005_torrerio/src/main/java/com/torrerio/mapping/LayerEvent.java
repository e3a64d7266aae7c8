/*
 * Base layer event that pairs the event source with the affected layer.
 */
package com.torrerio.mapping;

import java.util.EventObject;

public class LayerEvent extends EventObject {
 
	private Layer m_layer;
	public LayerEvent(Object obj,Layer layer)
	{
		super(obj);
		m_layer = layer;
	}

	public Layer getLayer() {
		return m_layer;
	}
}
