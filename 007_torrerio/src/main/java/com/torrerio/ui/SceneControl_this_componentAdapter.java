/*
 * Passes only resize events to the owning SceneControl; other component events fall through to
 * ComponentAdapter's empty defaults.
 */
package com.torrerio.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SceneControl_this_componentAdapter extends ComponentAdapter {
	private SceneControl adaptee;

	SceneControl_this_componentAdapter(SceneControl adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		adaptee.componentResized(e);
	}
}
