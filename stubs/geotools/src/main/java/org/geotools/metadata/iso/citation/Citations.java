/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.metadata.iso.citation;

import org.opengis.metadata.citation.Citation;

public final class Citations {
	public static final Citation EPSG = new Citation() {
		@Override
		public String getTitle() {
			return "EPSG";
		}
	};

	private Citations() {
	}
}
