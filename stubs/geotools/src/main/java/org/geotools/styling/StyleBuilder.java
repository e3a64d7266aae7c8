/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * callers (the print library's configuration, for its default styles): the style objects hold what
 * the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.awt.Color;
import java.util.Collections;

import org.geotools.factory.CommonFactoryFinder;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.expression.Expression;

public class StyleBuilder {
	private final StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory();
	private final FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory();

	public Expression literalExpression(double value) {
		return filterFactory.literal(value);
	}

	public Fill createFill(Color color, double opacity) {
		return styleFactory.createFill(filterFactory.literal(color), filterFactory.literal(opacity));
	}

	public Stroke createStroke(Color color, double width) {
		return styleFactory.createStroke(filterFactory.literal(color), filterFactory.literal(width));
	}

	public Mark createMark(String wellKnownName, Fill fill, Stroke stroke) {
		return styleFactory.createMark(filterFactory.literal(wellKnownName), stroke, fill, null, null);
	}

	public Graphic createGraphic(ExternalGraphic externalGraphic, Mark mark, Symbol symbol) {
		return styleFactory.createGraphic(externalGraphic == null ? null : new ExternalGraphic[] { externalGraphic },
				mark == null ? null : new Mark[] { mark }, symbol == null ? null : new Symbol[] { symbol }, null, null, null);
	}

	public PointSymbolizer createPointSymbolizer() {
		return createPointSymbolizer(createGraphic(null, createMark("square", createFill(Color.GRAY, 1), createStroke(Color.BLACK, 1)), null));
	}

	public PointSymbolizer createPointSymbolizer(Graphic graphic) {
		return styleFactory.createPointSymbolizer(graphic, null);
	}

	public LineSymbolizer createLineSymbolizer(Color color, double width) {
		return createLineSymbolizer(createStroke(color, width));
	}

	public LineSymbolizer createLineSymbolizer(Stroke stroke) {
		return styleFactory.createLineSymbolizer(stroke, null);
	}

	public PolygonSymbolizer createPolygonSymbolizer(Color fillColor, Color borderColor, double borderWidth) {
		return createPolygonSymbolizer(createStroke(borderColor, borderWidth), createFill(fillColor, 1));
	}

	public PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill) {
		return styleFactory.createPolygonSymbolizer(stroke, fill, null);
	}

	public RasterSymbolizer createRasterSymbolizer() {
		return new RasterSymbolizerImpl();
	}

	public Style createStyle(Symbolizer symbolizer) {
		Style style = styleFactory.createStyle();
		Rule rule = styleFactory.rule(null, null, null, 0, Double.POSITIVE_INFINITY, Collections.singletonList(symbolizer), null);
		style.featureTypeStyles().add(styleFactory.createFeatureTypeStyle(new Rule[] { rule }));
		return style;
	}
}
