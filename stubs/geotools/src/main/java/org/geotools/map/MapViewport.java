/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.map;

import java.awt.Rectangle;

import org.geotools.geometry.jts.ReferencedEnvelope;

/** The area of the world a map shows and the screen area it is drawn in. */
public class MapViewport {
	private ReferencedEnvelope bounds;
	private Rectangle screenArea;

	public ReferencedEnvelope getBounds() {
		return bounds;
	}

	public void setBounds(ReferencedEnvelope bounds) {
		this.bounds = bounds;
	}

	public Rectangle getScreenArea() {
		return screenArea;
	}

	public void setScreenArea(Rectangle screenArea) {
		this.screenArea = screenArea;
	}
}
