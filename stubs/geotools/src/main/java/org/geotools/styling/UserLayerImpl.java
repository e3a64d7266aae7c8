/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class UserLayerImpl implements StyledLayer {
	private String name;
	private List<Style> userStyles = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Style> userStyles() {
		return userStyles;
	}

	public Style[] getUserStyles() {
		return userStyles.toArray(new Style[0]);
	}

	public void addUserStyle(Style style) {
		userStyles.add(style);
	}
}
