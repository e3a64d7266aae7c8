/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public interface LinePlacement extends LabelPlacement {
	Expression getPerpendicularOffset();

	boolean isRepeated();

	void setRepeated(boolean repeated);

	boolean isAligned();
}
