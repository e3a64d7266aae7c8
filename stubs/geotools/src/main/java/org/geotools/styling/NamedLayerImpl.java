/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class NamedLayerImpl implements StyledLayer {
	private String name;
	private List<Style> styles = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Style> styles() {
		return styles;
	}

	public Style[] getStyles() {
		return styles.toArray(new Style[0]);
	}

	public void addStyle(Style style) {
		styles.add(style);
	}
}
