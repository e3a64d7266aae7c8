/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.map;

import java.io.IOException;

import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionFeatureSource;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;

public class FeatureLayer extends Layer {
	private final FeatureSource<?, ?> featureSource;
	private Style style;

	public FeatureLayer(FeatureSource<?, ?> featureSource, Style style) {
		this(featureSource, style, null);
	}

	public FeatureLayer(FeatureSource<?, ?> featureSource, Style style, String title) {
		this.featureSource = featureSource;
		this.style = style;
		setTitle(title);
	}

	public FeatureLayer(SimpleFeatureCollection collection, Style style) {
		this(new CollectionFeatureSource(collection), style);
	}

	@Override
	public FeatureSource<?, ?> getFeatureSource() {
		return featureSource;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	@Override
	public ReferencedEnvelope getBounds() {
		try {
			return featureSource.getBounds();
		} catch (IOException e) {
			return null;
		}
	}
}
