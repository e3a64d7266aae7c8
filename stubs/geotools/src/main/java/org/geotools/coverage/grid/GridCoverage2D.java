/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.coverage.grid;

import java.awt.image.RenderedImage;

import org.geotools.geometry.jts.ReferencedEnvelope;

/** An image over an area of the world. */
public class GridCoverage2D {
	private final String name;
	private final RenderedImage image;
	private final ReferencedEnvelope envelope;

	public GridCoverage2D(String name, RenderedImage image, ReferencedEnvelope envelope) {
		this.name = name;
		this.image = image;
		this.envelope = envelope;
	}

	/**
	 * GeoTools returns an InternationalString here, not a String.
	 */
	public String getName() {
		return name;
	}

	public RenderedImage getRenderedImage() {
		return image;
	}

	public ReferencedEnvelope getEnvelope() {
		return envelope;
	}
}
