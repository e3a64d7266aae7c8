/*
 * Forwards each AWT action event to the owning SceneControl's actionPerformed method, which does
 * the actual handling.
 */
package com.torrerio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SceneControl_this_ActionAdapter implements ActionListener {
	private SceneControl adaptee;

	SceneControl_this_ActionAdapter(SceneControl adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.actionPerformed(e);
	}
}
