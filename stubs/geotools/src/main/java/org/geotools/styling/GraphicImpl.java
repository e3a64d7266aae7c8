/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;
import org.opengis.filter.expression.Expression;

public class GraphicImpl implements Graphic {
	private List<org.opengis.style.GraphicalSymbol> graphicalSymbols = new ArrayList<>();
	private Expression opacity;
	private Expression size;
	private Expression rotation;

	public List<org.opengis.style.GraphicalSymbol> graphicalSymbols() {
		return graphicalSymbols;
	}

	public Expression getOpacity() {
		return opacity;
	}

	public void setOpacity(Expression opacity) {
		this.opacity = opacity;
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
