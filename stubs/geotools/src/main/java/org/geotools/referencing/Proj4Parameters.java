/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing;

import java.util.Locale;

import org.geotools.referencing.operation.DefaultOperationMethod;
import org.geotools.referencing.wkt.Element;

/** The proj4 parameters that define a WKT coordinate reference system, for proj4j to run it. */
final class Proj4Parameters {
	private Proj4Parameters() {
	}

	static String of(Element crs) {
		StringBuilder params = new StringBuilder();
		Element geogcs = "GEOGCS".equals(crs.keyword) ? crs : crs.child("GEOGCS");
		if ("PROJCS".equals(crs.keyword)) {
			Element projection = crs.child("PROJECTION");
			String proj = projection == null ? null : DefaultOperationMethod.proj4Name(projection.name());
			if (proj == null) {
				throw new IllegalArgumentException("Unsupported projection: " + (projection == null ? null : projection.name()));
			}
			params.append("+proj=").append(proj);
			Element unit = crs.child("UNIT");
			double toMeter = unit == null || Double.isNaN(unit.number(0)) ? 1 : unit.number(0);
			for (Element parameter : crs.children("PARAMETER")) {
				String name = parameter.name().toLowerCase(Locale.ROOT);
				double value = parameter.number(0);
				if (name.equals("central_meridian") || name.equals("longitude_of_center") || name.equals("longitude_of_origin")) {
					params.append(" +lon_0=").append(value);
				} else if (name.equals("latitude_of_origin") || name.equals("latitude_of_center")) {
					params.append(" +lat_0=").append(value);
				} else if (name.equals("standard_parallel_1")) {
					params.append(proj.equals("merc") ? " +lat_ts=" : " +lat_1=").append(value);
				} else if (name.equals("standard_parallel_2")) {
					params.append(" +lat_2=").append(value);
				} else if (name.startsWith("scale_factor")) {
					params.append(" +k=").append(value);
				} else if (name.equals("false_easting")) {
					params.append(" +x_0=").append(value * toMeter);
				} else if (name.equals("false_northing")) {
					params.append(" +y_0=").append(value * toMeter);
				} else if (name.equals("azimuth")) {
					params.append(" +alpha=").append(value);
				} else if (name.equals("rectified_grid_angle")) {
					params.append(" +gamma=").append(value);
				}
			}
			if (proj.equals("lcc") && params.indexOf("+lat_1=") < 0) {
				int lat0 = params.indexOf("+lat_0=");
				if (lat0 >= 0) {
					int end = params.indexOf(" ", lat0);
					params.append(" +lat_1=").append(params.substring(lat0 + 7, end < 0 ? params.length() : end));
				}
			}
			params.append(" +to_meter=").append(toMeter);
			String method = DefaultOperationMethod.normalize(projection.name());
			if (method.equals("popular_visualisation_pseudo_mercator") || method.equals("mercator_auxiliary_sphere")) {
				Element spheroid = geogcs == null || geogcs.child("DATUM") == null ? null : geogcs.child("DATUM").child("SPHEROID");
				double a = spheroid == null ? 6378137 : spheroid.number(0);
				params.append(" +a=").append(a).append(" +b=").append(a).append(" +nadgrids=@null +no_defs");
				return params.toString();
			}
		} else if ("GEOGCS".equals(crs.keyword)) {
			params.append("+proj=longlat");
		} else {
			throw new IllegalArgumentException("Unsupported coordinate reference system: " + crs.keyword);
		}
		appendDatum(params, geogcs);
		params.append(" +no_defs");
		return params.toString();
	}

	private static void appendDatum(StringBuilder params, Element geogcs) {
		Element datum = geogcs == null ? null : geogcs.child("DATUM");
		Element spheroid = datum == null ? null : datum.child("SPHEROID");
		if (spheroid == null) {
			params.append(" +datum=WGS84");
			return;
		}
		double a = spheroid.number(0);
		double inverseFlattening = spheroid.number(1);
		params.append(" +a=").append(a);
		if (inverseFlattening == 0 || Double.isNaN(inverseFlattening)) {
			params.append(" +b=").append(a);
		} else {
			params.append(" +b=").append(a * (1 - 1 / inverseFlattening));
		}
		Element towgs84 = datum.child("TOWGS84");
		if (towgs84 != null) {
			params.append(" +towgs84=");
			for (int i = 0; i < 7 && !Double.isNaN(towgs84.number(i)); i++) {
				params.append(i > 0 ? "," : "").append(towgs84.number(i));
			}
		}
		Element primem = geogcs.child("PRIMEM");
		if (primem != null && primem.number(0) != 0 && !Double.isNaN(primem.number(0))) {
			params.append(" +pm=").append(primem.number(0));
		}
	}
}
