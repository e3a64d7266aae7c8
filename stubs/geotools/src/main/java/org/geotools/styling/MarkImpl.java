/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class MarkImpl implements Mark {
	private Expression wellKnownName;
	private Stroke stroke;
	private Fill fill;
	private Expression size;
	private Expression rotation;

	public Expression getWellKnownName() {
		return wellKnownName;
	}

	public void setWellKnownName(Expression wellKnownName) {
		this.wellKnownName = wellKnownName;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	public Fill getFill() {
		return fill;
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public Expression getSize() {
		return size;
	}

	public void setSize(Expression size) {
		this.size = size;
	}

	public Expression getRotation() {
		return rotation;
	}

	public void setRotation(Expression rotation) {
		this.rotation = rotation;
	}
}
