/*
 * Relays focus gained and lost events from AWT to the same-named methods of the owning
 * SceneControl, which handles them itself.
 */
package com.torrerio.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class SceneControl_this_FocusAdapter implements FocusListener {
	private SceneControl adaptee;

	SceneControl_this_FocusAdapter(SceneControl adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void focusGained(FocusEvent e) {
		adaptee.focusGained(e);
	}

	@Override
	public void focusLost(FocusEvent e) {
		adaptee.focusLost(e);
	}
}
