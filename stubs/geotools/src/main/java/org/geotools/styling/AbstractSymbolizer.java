/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSymbolizer implements Symbolizer {
	private String name;
	private Map<String, String> options = new HashMap<>();
	private String geometryPropertyName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public String getGeometryPropertyName() {
		return geometryPropertyName;
	}

	public void setGeometryPropertyName(String geometryPropertyName) {
		this.geometryPropertyName = geometryPropertyName;
	}
}
