/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.map;

import org.geotools.data.FeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;

/** A layer of a map: its title, visibility and selection; feature layers also have their source and style. */
public abstract class Layer {
	private String title;
	private boolean visible = true;
	private boolean selected;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public abstract ReferencedEnvelope getBounds();

	public FeatureSource<?, ?> getFeatureSource() {
		return null;
	}

	public Style getStyle() {
		return null;
	}

	public void dispose() {
	}
}
