/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class AnchorPointImpl implements AnchorPoint {
	private Expression anchorPointX;
	private Expression anchorPointY;

	public Expression getAnchorPointX() {
		return anchorPointX;
	}

	public void setAnchorPointX(Expression anchorPointX) {
		this.anchorPointX = anchorPointX;
	}

	public Expression getAnchorPointY() {
		return anchorPointY;
	}

	public void setAnchorPointY(Expression anchorPointY) {
		this.anchorPointY = anchorPointY;
	}
}
