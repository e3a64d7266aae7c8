/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The EPSG codes and their WKT, as proj4j-epsg ships them (proj4/wkt/epsg.properties). */
final class EpsgTable {
	private static Map<String, String> wkts;

	private EpsgTable() {
	}

	static synchronized Map<String, String> wkts() {
		if (wkts == null) {
			Map<String, String> table = new LinkedHashMap<String, String>();
			InputStream in = EpsgTable.class.getClassLoader().getResourceAsStream("proj4/wkt/epsg.properties");
			if (in != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					String line;
					while ((line = reader.readLine()) != null) {
						int equals = line.indexOf('=');
						if (equals > 0 && !line.startsWith("#")) {
							table.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
						}
					}
				} catch (IOException e) {
					throw new IllegalStateException("Cannot read the EPSG table", e);
				}
			}
			wkts = Collections.unmodifiableMap(table);
		}
		return wkts;
	}
}
