/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class StrokeImpl implements Stroke {
	private Expression color;
	private Expression width;
	private Expression opacity;
	private Expression lineJoin;
	private Expression lineCap;
	private float[] dashArray;
	private Expression dashOffset;
	private Graphic graphicFill;
	private Graphic graphicStroke;

	public Expression getColor() {
		return color;
	}

	public void setColor(Expression color) {
		this.color = color;
	}

	public Expression getWidth() {
		return width;
	}

	public void setWidth(Expression width) {
		this.width = width;
	}

	public Expression getOpacity() {
		return opacity;
	}

	public void setOpacity(Expression opacity) {
		this.opacity = opacity;
	}

	public Expression getLineJoin() {
		return lineJoin;
	}

	public void setLineJoin(Expression lineJoin) {
		this.lineJoin = lineJoin;
	}

	public Expression getLineCap() {
		return lineCap;
	}

	public void setLineCap(Expression lineCap) {
		this.lineCap = lineCap;
	}

	public float[] getDashArray() {
		return dashArray;
	}

	public void setDashArray(float[] dashArray) {
		this.dashArray = dashArray;
	}

	public Expression getDashOffset() {
		return dashOffset;
	}

	public void setDashOffset(Expression dashOffset) {
		this.dashOffset = dashOffset;
	}

	public Graphic getGraphicFill() {
		return graphicFill;
	}

	public void setGraphicFill(Graphic graphicFill) {
		this.graphicFill = graphicFill;
	}

	public Graphic getGraphicStroke() {
		return graphicStroke;
	}

	public void setGraphicStroke(Graphic graphicStroke) {
		this.graphicStroke = graphicStroke;
	}
}
