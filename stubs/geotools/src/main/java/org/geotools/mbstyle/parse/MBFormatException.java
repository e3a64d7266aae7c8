/*
 * Stand-in for GeoTools (GT 19 era) Mapbox styles, which no reachable registry serves: a plain
 * stand-in written from the server's callers. The style JSON is parsed into its layers (id,
 * source layer, layout, paint, visibility); MBStyle's transform styles a layer for each.
 */
package org.geotools.mbstyle.parse;

public class MBFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MBFormatException(String message) {
		super(message);
	}
}
