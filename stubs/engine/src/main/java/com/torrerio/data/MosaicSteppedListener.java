package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MosaicSteppedListener extends java.util.EventListener {

	void mosaicStepped(MosaicSteppedEvent arg0);
}
