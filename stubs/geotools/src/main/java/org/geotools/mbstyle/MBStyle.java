/*
 * Stand-in for GeoTools (GT 19 era) Mapbox styles, which no reachable registry serves: a plain
 * stand-in written from the server's callers. The style JSON is parsed into its layers (id,
 * source layer, layout, visibility); transform names a styled layer for each, with no rules.
 */
package org.geotools.mbstyle;

import java.util.ArrayList;
import java.util.List;

import org.geotools.mbstyle.layer.MBLayer;
import org.geotools.styling.FeatureTypeStyleImpl;
import org.geotools.styling.NamedLayerImpl;
import org.geotools.styling.StyleImpl;
import org.geotools.styling.StyledLayerDescriptor;
import org.geotools.styling.StyledLayerDescriptorImpl;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MBStyle {
	private final JSONObject json;
	private final List<MBLayer> layers = new ArrayList<MBLayer>();

	public MBStyle(JSONObject json) {
		this.json = json;
		Object array = json.get("layers");
		if (array instanceof JSONArray) {
			for (Object layer : (JSONArray) array) {
				if (layer instanceof JSONObject) {
					layers.add(new MBLayer((JSONObject) layer));
				}
			}
		}
	}

	public JSONObject getJson() {
		return json;
	}

	public List<MBLayer> layers() {
		return layers;
	}

	/** A named layer for each Mapbox layer, named by its source layer (else its id), with an empty style. */
	public StyledLayerDescriptor transform() {
		StyledLayerDescriptorImpl sld = new StyledLayerDescriptorImpl();
		for (MBLayer layer : layers) {
			NamedLayerImpl named = new NamedLayerImpl();
			named.setName(layer.getSourceLayer() != null ? layer.getSourceLayer() : layer.getId());
			StyleImpl style = new StyleImpl();
			style.setName(layer.getId());
			FeatureTypeStyleImpl featureTypeStyle = new FeatureTypeStyleImpl();
			featureTypeStyle.setName(layer.getId());
			style.addFeatureTypeStyle(featureTypeStyle);
			named.addStyle(style);
			sld.layers().add(named);
		}
		return sld;
	}
}
