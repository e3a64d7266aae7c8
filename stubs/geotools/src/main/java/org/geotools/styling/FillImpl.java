/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class FillImpl implements Fill {
	private Expression color;
	private Expression opacity;
	private Expression backgroundColor;
	private Graphic graphicFill;

	public Expression getColor() {
		return color;
	}

	public void setColor(Expression color) {
		this.color = color;
	}

	public Expression getOpacity() {
		return opacity;
	}

	public void setOpacity(Expression opacity) {
		this.opacity = opacity;
	}

	public Expression getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Expression backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Graphic getGraphicFill() {
		return graphicFill;
	}

	public void setGraphicFill(Graphic graphicFill) {
		this.graphicFill = graphicFill;
	}
}
