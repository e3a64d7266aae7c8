package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface StopArrivedListener extends java.util.EventListener {

	void stopArrived(StopArrivedEvent arg0);
}
