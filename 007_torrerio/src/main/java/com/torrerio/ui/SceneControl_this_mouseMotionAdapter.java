/*
 * Relays both kinds of mouse motion event from AWT to the owning SceneControl, calling its
 * mouseDragged method for moves as well as drags.
 */
package com.torrerio.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SceneControl_this_mouseMotionAdapter extends MouseMotionAdapter {
	private SceneControl adaptee;

	SceneControl_this_mouseMotionAdapter(SceneControl adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		adaptee.mouseDragged(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		adaptee.mouseDragged(e);
	}
}
