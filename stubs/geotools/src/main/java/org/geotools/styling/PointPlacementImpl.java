/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class PointPlacementImpl implements PointPlacement {
	private AnchorPoint anchorPoint;
	private Displacement displacement;
	private Expression rotation;

	public AnchorPoint getAnchorPoint() {
		return anchorPoint;
	}

	public void setAnchorPoint(AnchorPoint anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	public Displacement getDisplacement() {
		return displacement;
	}

	public void setDisplacement(Displacement displacement) {
		this.displacement = displacement;
	}

	public Expression getRotation() {
		return rotation;
	}

	public void setRotation(Expression rotation) {
		this.rotation = rotation;
	}
}
