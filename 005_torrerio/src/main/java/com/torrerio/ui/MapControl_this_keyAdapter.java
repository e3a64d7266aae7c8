/*
 * Forwards only key-pressed events to the wrapped MapControl; typed and released keys fall through
 * to KeyAdapter's empty methods.
 */
package com.torrerio.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MapControl_this_keyAdapter extends KeyAdapter {

	private MapControl adaptee;

	MapControl_this_keyAdapter(MapControl adaptee) {
		this.adaptee = adaptee;
	}

	public void keyPressed(KeyEvent e) {
		adaptee.keyPressed(e);
	}
}
