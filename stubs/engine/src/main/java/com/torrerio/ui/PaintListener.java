package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface PaintListener extends java.util.EventListener {

	void paint(PaintMapControlEvent arg0);
}
