/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.referencing;

import java.text.ParseException;
import java.util.Map;

import org.geotools.factory.FactoryNotFoundException;
import org.geotools.factory.Hints;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.datum.Datum;
import org.opengis.referencing.datum.DatumAuthorityFactory;

public final class ReferencingFactoryFinder {
	private ReferencingFactoryFinder() {
	}

	/** The EPSG datum factory: a datum by its code, found in the geographic systems of the EPSG table. */
	public static DatumAuthorityFactory getDatumAuthorityFactory(String authority, Hints hints) throws FactoryNotFoundException {
		if (!"EPSG".equalsIgnoreCase(authority)) {
			throw new FactoryNotFoundException("No datum factory for the authority " + authority);
		}
		return new DatumAuthorityFactory() {
			@Override
			public Datum createDatum(String code) throws FactoryException {
				String number = code.substring(code.lastIndexOf(':') + 1).trim();
				String marker = "AUTHORITY[\"EPSG\",\"" + number + "\"]], PRIMEM";
				for (Map.Entry<String, String> entry : EpsgTable.wkts().entrySet()) {
					if (entry.getValue().startsWith("GEOGCS[") && entry.getValue().contains(marker)) {
						try {
							Element geogcs = Element.parse(entry.getValue());
							return new DefaultGeodeticDatum(geogcs.child("DATUM"), geogcs.child("PRIMEM"));
						} catch (ParseException e) {
							throw new FactoryException(e.getMessage(), e);
						}
					}
				}
				throw new NoSuchAuthorityCodeException("No datum \"EPSG:" + number + "\"", "EPSG", number);
			}
		};
	}
}
