package com.torrerio.iobjects.layer;

import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine family's GeoTools layer group (a map layer that draws GeoTools layers):
 * holds its GeoTools layers and, for each, its layer setting and visible scale range in Java.
 * Drawing is the engine's work; a group comes only from a map opened on the engine.
 */
public class LayerGeotoolsGroup extends Layer {
	private final List<org.geotools.map.Layer> layers = new ArrayList<org.geotools.map.Layer>();
	private final Map<org.geotools.map.Layer, LayerSetting> additionalSettings = new HashMap<org.geotools.map.Layer, LayerSetting>();
	private final Map<org.geotools.map.Layer, Double> maxVisibleScales = new HashMap<org.geotools.map.Layer, Double>();
	private final Map<org.geotools.map.Layer, Double> minVisibleScales = new HashMap<org.geotools.map.Layer, Double>();

	public LayerGeotoolsGroup() {
	}

	public List<org.geotools.map.Layer> getLayers() {
		return layers;
	}

	public LayerSetting getAdditionalSetting(org.geotools.map.Layer layer) {
		return additionalSettings.get(layer);
	}

	public void setAdditionalSetting(org.geotools.map.Layer layer, LayerSetting setting) {
		additionalSettings.put(layer, setting);
	}

	public double getMaxVisibleScale(org.geotools.map.Layer layer) {
		Double scale = maxVisibleScales.get(layer);
		return scale == null ? 0 : scale;
	}

	public void setMaxVisibleScale(org.geotools.map.Layer layer, double scale) {
		maxVisibleScales.put(layer, scale);
	}

	public double getMinVisibleScale(org.geotools.map.Layer layer) {
		Double scale = minVisibleScales.get(layer);
		return scale == null ? 0 : scale;
	}

	public void setMinVisibleScale(org.geotools.map.Layer layer, double scale) {
		minVisibleScales.put(layer, scale);
	}
}
