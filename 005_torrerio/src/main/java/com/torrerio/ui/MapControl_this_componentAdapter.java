/*
 * Forwards component resize events to the wrapped MapControl's this_componentResized; other
 * component events keep ComponentAdapter's empty defaults.
 */
package com.torrerio.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class MapControl_this_componentAdapter extends ComponentAdapter {

	private MapControl adaptee;

	MapControl_this_componentAdapter(MapControl adaptee) {
		this.adaptee = adaptee;
	}

	public void componentResized(ComponentEvent e) {
		adaptee.this_componentResized(e);
	}
}
