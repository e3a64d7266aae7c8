/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.net.URL;
import java.util.List;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public interface StyleFactory {
	Style createStyle();

	FeatureTypeStyle createFeatureTypeStyle(Rule[] rules);

	Rule rule(String name, Object description, Object legend, double min, double max, List<? extends org.opengis.style.Symbolizer> symbolizers,
			Filter filter);

	Fill createFill(Expression color);

	Fill createFill(Expression color, Expression opacity);

	Fill createFill(Expression color, Expression backgroundColor, Expression opacity, Graphic graphicFill);

	Stroke createStroke(Expression color, Expression width);

	Stroke createStroke(Expression color, Expression width, Expression opacity);

	Stroke createStroke(Expression color, Expression width, Expression opacity, Expression lineJoin, Expression lineCap, float[] dashArray,
			Expression dashOffset, Graphic graphicFill, Graphic graphicStroke);

	Font createFont(Expression fontFamily, Expression fontStyle, Expression fontWeight, Expression fontSize);

	Mark createMark(Expression wellKnownName, Stroke stroke, Fill fill, Expression size, Expression rotation);

	ExternalGraphic createExternalGraphic(URL url, String format);

	Graphic createGraphic(ExternalGraphic[] externalGraphics, Mark[] marks, Object[] symbols, Expression opacity, Expression size,
			Expression rotation);

	AnchorPoint createAnchorPoint(Expression x, Expression y);

	Displacement createDisplacement(Expression x, Expression y);

	PointPlacement createPointPlacement(AnchorPoint anchorPoint, Displacement displacement, Expression rotation);

	LinePlacement createLinePlacement(Expression offset);

	Halo createHalo(Fill fill, Expression radius);

	PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName);

	LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName);

	PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName);

	TextSymbolizer createTextSymbolizer(Fill fill, Font[] fonts, Halo halo, Expression label, LabelPlacement labelPlacement,
			String geometryPropertyName);
}
