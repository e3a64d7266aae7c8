/*
 * Two viewer display switches, both off by default, with a copy constructor that tolerates null
 * and equality over both flags.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MapViewerSetting {
	public boolean displayCoords = false;
	public boolean displayDataLayers = false;

	public MapViewerSetting() {

	}

	/**
	 * A null setting leaves both flags false.
	 */
	public MapViewerSetting(MapViewerSetting setting) {
		if (setting != null) {
			displayCoords = setting.displayCoords;
			displayDataLayers = setting.displayDataLayers;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if (!(obj instanceof MapViewerSetting)){
			return false;
		}
		MapViewerSetting other = (MapViewerSetting) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(displayCoords, other.displayCoords);
		builder.append(displayDataLayers, other.displayDataLayers);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder multiplies the running total and adds 0 for a true boolean and 1 for
		// false, so the hash depends on both flags and their order.
		HashCodeBuilder builder = new HashCodeBuilder(1405800021, 1406900023);
		builder.append(displayCoords);
		builder.append(displayDataLayers);
		return builder.toHashCode();
	}
}
