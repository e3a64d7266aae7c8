/*
 * Relays key presses and releases to the owning SceneControl; key-typed events use KeyAdapter's
 * empty default and are dropped.
 */
package com.torrerio.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SceneControl_this_keyAdapter extends KeyAdapter {
	private SceneControl adaptee;

	SceneControl_this_keyAdapter(SceneControl adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		adaptee.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		adaptee.keyReleased(e);
	}
}
