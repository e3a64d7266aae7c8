/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class DisplacementImpl implements Displacement {
	private Expression displacementX;
	private Expression displacementY;

	public Expression getDisplacementX() {
		return displacementX;
	}

	public void setDisplacementX(Expression displacementX) {
		this.displacementX = displacementX;
	}

	public Expression getDisplacementY() {
		return displacementY;
	}

	public void setDisplacementY(Expression displacementY) {
		this.displacementY = displacementY;
	}
}
