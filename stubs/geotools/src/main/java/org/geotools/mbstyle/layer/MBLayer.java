/*
 * Stand-in for GeoTools (GT 19 era) Mapbox styles, which no reachable registry serves: a plain
 * stand-in written from the server's callers. The style JSON is parsed into its layers (id,
 * source layer, layout, paint, visibility); MBStyle's transform styles a layer for each.
 */
package org.geotools.mbstyle.layer;

import org.json.simple.JSONObject;

/** One layer of a Mapbox style. */
public class MBLayer {
	public enum Visibility {
		VISIBLE, NONE
	}

	private final JSONObject json;

	public MBLayer(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return (String) json.get("id");
	}

	public String getType() {
		return (String) json.get("type");
	}

	public String getSourceLayer() {
		return (String) json.get("source-layer");
	}

	/** The layout object of the layer, created empty where the style has none. */
	@SuppressWarnings("unchecked")
	public JSONObject layout() {
		Object layout = json.get("layout");
		if (!(layout instanceof JSONObject)) {
			layout = new JSONObject();
			json.put("layout", layout);
		}
		return (JSONObject) layout;
	}

	/** The paint object of the layer (empty where the style has none). */
	public JSONObject paint() {
		Object paint = json.get("paint");
		return paint instanceof JSONObject ? (JSONObject) paint : new JSONObject();
	}

	public boolean visibility() {
		Object visibility = layout().get("visibility");
		return visibility == null || !"none".equalsIgnoreCase(String.valueOf(visibility));
	}
}
