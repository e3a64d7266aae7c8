package com.torrerio.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Stand-in for the native engine's Java API: passes the mouse button events of a SceneControl on to it,
 * as SceneControl_this_mouseMotionAdapter does for motion.
 */
class SceneControl_this_mouseAdapter extends MouseAdapter {
	private SceneControl adaptee;

	SceneControl_this_mouseAdapter(SceneControl adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		adaptee.mouseReleased(e);
	}
}
