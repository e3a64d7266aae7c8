package com.torrerio.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Stand-in for the native engine's Java API: passes the mouse button events of a MapControl on to it,
 * as MapControl_this_mouseMotionAdapter does for motion.
 */
class MapControl_this_mouseAdapter extends MouseAdapter {
	private MapControl adaptee;

	MapControl_this_mouseAdapter(MapControl adaptee) {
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
