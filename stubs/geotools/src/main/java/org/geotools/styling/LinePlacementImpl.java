/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class LinePlacementImpl implements LinePlacement {
	private Expression perpendicularOffset;
	private boolean repeated;
	private boolean aligned;

	public Expression getPerpendicularOffset() {
		return perpendicularOffset;
	}

	public void setPerpendicularOffset(Expression perpendicularOffset) {
		this.perpendicularOffset = perpendicularOffset;
	}

	public boolean isRepeated() {
		return repeated;
	}

	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}

	public boolean isAligned() {
		return aligned;
	}

	public void setAligned(boolean aligned) {
		this.aligned = aligned;
	}
}
