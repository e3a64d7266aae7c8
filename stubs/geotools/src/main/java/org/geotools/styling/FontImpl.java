/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;
import org.opengis.filter.expression.Expression;

public class FontImpl implements Font {
	private List<Expression> family = new ArrayList<>();
	private Expression style;
	private Expression weight;
	private Expression size;

	public List<Expression> getFamily() {
		return family;
	}

	public Expression getStyle() {
		return style;
	}

	public void setStyle(Expression style) {
		this.style = style;
	}

	public Expression getWeight() {
		return weight;
	}

	public void setWeight(Expression weight) {
		this.weight = weight;
	}

	public Expression getSize() {
		return size;
	}

	public void setSize(Expression size) {
		this.size = size;
	}
}
