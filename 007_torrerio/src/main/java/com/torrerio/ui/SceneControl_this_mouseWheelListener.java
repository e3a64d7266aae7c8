/*
 * Forwards each mouse wheel event from AWT to the owning SceneControl's mouseWheelMoved method;
 * the adapter holds no state besides that reference.
 */
package com.torrerio.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class SceneControl_this_mouseWheelListener implements MouseWheelListener {
	private SceneControl adaptee;

	SceneControl_this_mouseWheelListener(SceneControl adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		adaptee.mouseWheelMoved(e);
	}
}
