/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.map;

import java.awt.Graphics2D;

/** A layer that draws itself. */
public abstract class DirectLayer extends Layer {
	public abstract void draw(Graphics2D graphics, MapContent map, MapViewport viewport);
}
