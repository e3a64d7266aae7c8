/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class HaloImpl implements Halo {
	private Fill fill;
	private Expression radius;

	public Fill getFill() {
		return fill;
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public Expression getRadius() {
		return radius;
	}

	public void setRadius(Expression radius) {
		this.radius = radius;
	}
}
