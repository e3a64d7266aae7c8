/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public class StyleFactoryImpl implements StyleFactory {
	@Override
	public Style createStyle() {
		return new StyleImpl();
	}

	@Override
	public FeatureTypeStyle createFeatureTypeStyle(Rule[] rules) {
		FeatureTypeStyleImpl style = new FeatureTypeStyleImpl();
		style.rules().addAll(Arrays.asList(rules));
		return style;
	}

	/**
	 * Description and legend are ignored and never stored, unlike GeoTools, which keeps both on
	 * the rule.
	 */
	@Override
	public Rule rule(String name, Object description, Object legend, double min, double max, List<? extends org.opengis.style.Symbolizer> symbolizers,
			Filter filter) {
		RuleImpl rule = new RuleImpl();
		rule.setName(name);
		rule.setMinScaleDenominator(min);
		rule.setMaxScaleDenominator(max);
		for (org.opengis.style.Symbolizer symbolizer : symbolizers) {
			rule.symbolizers().add((Symbolizer) symbolizer);
		}
		rule.setFilter(filter);
		return rule;
	}

	@Override
	public Fill createFill(Expression color) {
		return createFill(color, null, null, null);
	}

	@Override
	public Fill createFill(Expression color, Expression opacity) {
		return createFill(color, null, opacity, null);
	}

	@Override
	public Fill createFill(Expression color, Expression backgroundColor, Expression opacity, Graphic graphicFill) {
		FillImpl fill = new FillImpl();
		fill.setColor(color);
		fill.setBackgroundColor(backgroundColor);
		fill.setOpacity(opacity);
		fill.setGraphicFill(graphicFill);
		return fill;
	}

	@Override
	public Stroke createStroke(Expression color, Expression width) {
		return createStroke(color, width, null);
	}

	@Override
	public Stroke createStroke(Expression color, Expression width, Expression opacity) {
		StrokeImpl stroke = new StrokeImpl();
		stroke.setColor(color);
		stroke.setWidth(width);
		stroke.setOpacity(opacity);
		return stroke;
	}

	@Override
	public Stroke createStroke(Expression color, Expression width, Expression opacity, Expression lineJoin, Expression lineCap, float[] dashArray,
			Expression dashOffset, Graphic graphicFill, Graphic graphicStroke) {
		StrokeImpl stroke = (StrokeImpl) createStroke(color, width, opacity);
		stroke.setLineJoin(lineJoin);
		stroke.setLineCap(lineCap);
		stroke.setDashArray(dashArray);
		stroke.setDashOffset(dashOffset);
		stroke.setGraphicFill(graphicFill);
		stroke.setGraphicStroke(graphicStroke);
		return stroke;
	}

	@Override
	public Font createFont(Expression fontFamily, Expression fontStyle, Expression fontWeight, Expression fontSize) {
		FontImpl font = new FontImpl();
		if (fontFamily != null) {
			font.getFamily().add(fontFamily);
		}
		font.setStyle(fontStyle);
		font.setWeight(fontWeight);
		font.setSize(fontSize);
		return font;
	}

	@Override
	public Mark createMark(Expression wellKnownName, Stroke stroke, Fill fill, Expression size, Expression rotation) {
		MarkImpl mark = new MarkImpl();
		mark.setWellKnownName(wellKnownName);
		mark.setStroke(stroke);
		mark.setFill(fill);
		mark.setSize(size);
		mark.setRotation(rotation);
		return mark;
	}

	@Override
	public ExternalGraphic createExternalGraphic(URL url, String format) {
		ExternalGraphicImpl graphic = new ExternalGraphicImpl();
		graphic.setURI(url == null ? null : url.toString());
		graphic.setFormat(format);
		return graphic;
	}

	@Override
	public Graphic createGraphic(ExternalGraphic[] externalGraphics, Mark[] marks, Object[] symbols, Expression opacity, Expression size,
			Expression rotation) {
		// The symbols argument is ignored, so only marks and external graphics reach the graphic;
		// GeoTools adds the symbols as well.
		GraphicImpl graphic = new GraphicImpl();
		if (externalGraphics != null) {
			graphic.graphicalSymbols().addAll(Arrays.asList(externalGraphics));
		}
		if (marks != null) {
			graphic.graphicalSymbols().addAll(Arrays.asList(marks));
		}
		graphic.setOpacity(opacity);
		graphic.setSize(size);
		graphic.setRotation(rotation);
		return graphic;
	}

	@Override
	public AnchorPoint createAnchorPoint(Expression x, Expression y) {
		AnchorPointImpl anchorPoint = new AnchorPointImpl();
		anchorPoint.setAnchorPointX(x);
		anchorPoint.setAnchorPointY(y);
		return anchorPoint;
	}

	@Override
	public Displacement createDisplacement(Expression x, Expression y) {
		DisplacementImpl displacement = new DisplacementImpl();
		displacement.setDisplacementX(x);
		displacement.setDisplacementY(y);
		return displacement;
	}

	@Override
	public PointPlacement createPointPlacement(AnchorPoint anchorPoint, Displacement displacement, Expression rotation) {
		PointPlacementImpl placement = new PointPlacementImpl();
		placement.setAnchorPoint(anchorPoint);
		placement.setDisplacement(displacement);
		placement.setRotation(rotation);
		return placement;
	}

	@Override
	public LinePlacement createLinePlacement(Expression offset) {
		LinePlacementImpl placement = new LinePlacementImpl();
		placement.setPerpendicularOffset(offset);
		return placement;
	}

	@Override
	public Halo createHalo(Fill fill, Expression radius) {
		HaloImpl halo = new HaloImpl();
		halo.setFill(fill);
		halo.setRadius(radius);
		return halo;
	}

	@Override
	public PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName) {
		PointSymbolizerImpl symbolizer = new PointSymbolizerImpl();
		symbolizer.setGraphic(graphic);
		symbolizer.setGeometryPropertyName(geometryPropertyName);
		return symbolizer;
	}

	@Override
	public LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName) {
		LineSymbolizerImpl symbolizer = new LineSymbolizerImpl();
		symbolizer.setStroke(stroke);
		symbolizer.setGeometryPropertyName(geometryPropertyName);
		return symbolizer;
	}

	@Override
	public PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName) {
		PolygonSymbolizerImpl symbolizer = new PolygonSymbolizerImpl();
		symbolizer.setStroke(stroke);
		symbolizer.setFill(fill);
		symbolizer.setGeometryPropertyName(geometryPropertyName);
		return symbolizer;
	}

	@Override
	public TextSymbolizer createTextSymbolizer(Fill fill, Font[] fonts, Halo halo, Expression label, LabelPlacement labelPlacement,
			String geometryPropertyName) {
		TextSymbolizerImpl symbolizer = new TextSymbolizerImpl();
		symbolizer.setFill(fill);
		// Only the first font is kept, and null when none is given; GeoTools keeps the whole font
		// array on the symbolizer.
		symbolizer.setFont(fonts == null || fonts.length == 0 ? null : fonts[0]);
		symbolizer.setHalo(halo);
		symbolizer.setLabel(label);
		symbolizer.setLabelPlacement(labelPlacement);
		symbolizer.setGeometryPropertyName(geometryPropertyName);
		return symbolizer;
	}
}
