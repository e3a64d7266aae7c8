/*
 * Passes both mouse-moved and mouse-dragged events on to the matching methods of the wrapped
 * MapControl, keeping no state besides that reference.
 */
package com.torrerio.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MapControl_this_mouseMotionAdapter extends MouseMotionAdapter {

	private MapControl adaptee;

	MapControl_this_mouseMotionAdapter(MapControl adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseMoved(MouseEvent e) {
		adaptee.mouseMoved(e);
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.mouseDragged(e);
	}
}
