/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.util.List;
import org.opengis.filter.expression.Expression;

public interface Graphic {
	List<org.opengis.style.GraphicalSymbol> graphicalSymbols();

	Expression getOpacity();

	Expression getSize();

	Expression getRotation();

	void setSize(Expression size);
}
