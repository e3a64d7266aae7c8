/*
 * Stand-in for GeoTools (GT 19 era) Mapbox styles, which no reachable registry serves: a plain
 * stand-in written from the server's callers. The style JSON is parsed into its layers (id,
 * source layer, layout, visibility); transform names a styled layer for each, with one rule whose
 * symbolizer, named after the layer, carries the layer's paint: a fill layer a polygon symbolizer
 * (fill colour and opacity, outline colour), a line layer a line symbolizer (colour, width,
 * opacity), a circle layer a point symbolizer (a circle mark of the colour, twice the radius
 * wide). Other layer types get a rule without symbolizers; filters and zoom ranges are not read.
 */
package org.geotools.mbstyle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.mbstyle.layer.MBLayer;
import org.geotools.styling.FeatureTypeStyleImpl;
import org.geotools.styling.FillImpl;
import org.geotools.styling.GraphicImpl;
import org.geotools.styling.LineSymbolizerImpl;
import org.geotools.styling.MarkImpl;
import org.geotools.styling.NamedLayerImpl;
import org.geotools.styling.PointSymbolizerImpl;
import org.geotools.styling.PolygonSymbolizerImpl;
import org.geotools.styling.RuleImpl;
import org.geotools.styling.StrokeImpl;
import org.geotools.styling.Symbolizer;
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

	/** A named layer for each Mapbox layer, named by its source layer (else its id), styled by one rule. */
	public StyledLayerDescriptor transform() {
		StyledLayerDescriptorImpl sld = new StyledLayerDescriptorImpl();
		for (MBLayer layer : layers) {
			NamedLayerImpl named = new NamedLayerImpl();
			named.setName(layer.getSourceLayer() != null ? layer.getSourceLayer() : layer.getId());
			StyleImpl style = new StyleImpl();
			style.setName(layer.getId());
			FeatureTypeStyleImpl featureTypeStyle = new FeatureTypeStyleImpl();
			featureTypeStyle.setName(layer.getId());
			RuleImpl rule = new RuleImpl();
			rule.setName(layer.getId());
			Symbolizer symbolizer = symbolizer(layer);
			if (symbolizer != null) {
				rule.symbolizers().add(symbolizer);
			}
			featureTypeStyle.rules().add(rule);
			style.addFeatureTypeStyle(featureTypeStyle);
			named.addStyle(style);
			sld.layers().add(named);
		}
		return sld;
	}

	private static Symbolizer symbolizer(MBLayer layer) {
		// A paint value written as a function (a JSON object with stops) falls back to the default
		// here; GeoTools evaluates it.
		JSONObject paint = layer.paint();
		if ("fill".equals(layer.getType())) {
			Color color = color(paint.get("fill-color"), Color.BLACK);
			FillImpl fill = new FillImpl();
			fill.setColor(new LiteralExpressionImpl(color));
			fill.setOpacity(new LiteralExpressionImpl(number(paint.get("fill-opacity"), 1.0)));
			StrokeImpl outline = new StrokeImpl();
			outline.setColor(new LiteralExpressionImpl(color(paint.get("fill-outline-color"), color)));
			outline.setWidth(new LiteralExpressionImpl(Integer.valueOf(1)));
			outline.setOpacity(new LiteralExpressionImpl(Double.valueOf(1.0)));
			PolygonSymbolizerImpl polygon = new PolygonSymbolizerImpl();
			polygon.setName(layer.getId());
			polygon.setFill(fill);
			polygon.setStroke(outline);
			return polygon;
		}
		if ("line".equals(layer.getType())) {
			StrokeImpl stroke = new StrokeImpl();
			stroke.setColor(new LiteralExpressionImpl(color(paint.get("line-color"), Color.BLACK)));
			stroke.setWidth(new LiteralExpressionImpl(number(paint.get("line-width"), 1.0)));
			stroke.setOpacity(new LiteralExpressionImpl(number(paint.get("line-opacity"), 1.0)));
			LineSymbolizerImpl line = new LineSymbolizerImpl();
			line.setName(layer.getId());
			line.setStroke(stroke);
			return line;
		}
		if ("circle".equals(layer.getType())) {
			FillImpl fill = new FillImpl();
			fill.setColor(new LiteralExpressionImpl(color(paint.get("circle-color"), Color.BLACK)));
			fill.setOpacity(new LiteralExpressionImpl(number(paint.get("circle-opacity"), 1.0)));
			MarkImpl mark = new MarkImpl();
			mark.setWellKnownName(new LiteralExpressionImpl("circle"));
			mark.setFill(fill);
			GraphicImpl graphic = new GraphicImpl();
			graphic.graphicalSymbols().add(mark);
			graphic.setSize(new LiteralExpressionImpl(Double.valueOf(2 * number(paint.get("circle-radius"), 5.0).doubleValue())));
			PointSymbolizerImpl point = new PointSymbolizerImpl();
			point.setName(layer.getId());
			point.setGraphic(graphic);
			return point;
		}
		return null;
	}

	/** A colour written "#rgb", "#rrggbb", "rgb(r, g, b)" or "rgba(r, g, b, a)"; else the default. */
	private static Color color(Object value, Color defaultColor) {
		if (!(value instanceof String)) {
			return defaultColor;
		}
		String text = ((String) value).trim();
		if (text.startsWith("#") && text.length() == 4) {
			text = "#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2) + text.charAt(3) + text.charAt(3);
		}
		if (text.startsWith("#") && text.length() == 7) {
			return Color.decode(text);
		}
		if (text.startsWith("rgb")) {
			String[] parts = text.substring(text.indexOf('(') + 1, text.indexOf(')')).split(",");
			int alpha = parts.length > 3 ? (int) Math.round(Double.parseDouble(parts[3].trim()) * 255) : 255;
			return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()), alpha);
		}
		return defaultColor;
	}

	private static Double number(Object value, double defaultValue) {
		return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(defaultValue);
	}
}
