/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.map;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;

public class GridCoverageLayer extends Layer {
	private final GridCoverage2D coverage;
	private final Style style;

	public GridCoverageLayer(GridCoverage2D coverage, Style style) {
		this.coverage = coverage;
		this.style = style;
	}

	public GridCoverage2D getCoverage() {
		return coverage;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public ReferencedEnvelope getBounds() {
		return coverage == null ? null : coverage.getEnvelope();
	}
}
