/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling.visitor;

import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.Values;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.FeatureTypeStyleImpl;
import org.geotools.styling.Graphic;
import org.geotools.styling.GraphicImpl;
import org.geotools.styling.LineSymbolizerImpl;
import org.geotools.styling.PointSymbolizerImpl;
import org.geotools.styling.PolygonSymbolizerImpl;
import org.geotools.styling.Rule;
import org.geotools.styling.RuleImpl;
import org.geotools.styling.Stroke;
import org.geotools.styling.StrokeImpl;
import org.geotools.styling.Style;
import org.geotools.styling.StyleImpl;
import org.geotools.styling.StyleVisitor;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.expression.Expression;

/** Copies a style with its sizes (graphic sizes, stroke widths) multiplied by a scale. */
public class RescaleStyleVisitor implements StyleVisitor {
	private final double scale;
	private Style copy;

	public RescaleStyleVisitor(double scale) {
		this.scale = scale;
	}

	public Object getCopy() {
		return copy;
	}

	private Expression rescale(Expression expression) {
		if (expression == null) {
			return null;
		}
		// A value that does not evaluate to a number stays unscaled here; GeoTools multiplies such
		// an expression by the scale instead.
		Double value = Values.number(expression.evaluate(null));
		return value == null ? expression : new LiteralExpressionImpl(value * scale);
	}

	private Stroke rescale(Stroke stroke) {
		if (stroke == null) {
			return null;
		}
		StrokeImpl copy = new StrokeImpl();
		copy.setColor(stroke.getColor());
		copy.setWidth(rescale(stroke.getWidth()));
		copy.setOpacity(stroke.getOpacity());
		copy.setLineJoin(stroke.getLineJoin());
		copy.setLineCap(stroke.getLineCap());
		// The dash array is copied unscaled, unlike GeoTools, which rescales it with the width.
		copy.setDashArray(stroke.getDashArray());
		copy.setDashOffset(stroke.getDashOffset());
		copy.setGraphicFill(stroke.getGraphicFill());
		copy.setGraphicStroke(stroke.getGraphicStroke());
		return copy;
	}

	private Graphic rescale(Graphic graphic) {
		if (graphic == null) {
			return null;
		}
		GraphicImpl copy = new GraphicImpl();
		copy.graphicalSymbols().addAll(graphic.graphicalSymbols());
		copy.setOpacity(graphic.getOpacity());
		copy.setSize(rescale(graphic.getSize()));
		copy.setRotation(graphic.getRotation());
		return copy;
	}

	private Symbolizer rescale(Symbolizer symbolizer) {
		if (symbolizer instanceof PointSymbolizerImpl) {
			PointSymbolizerImpl copy = new PointSymbolizerImpl();
			copy.setGraphic(rescale(((PointSymbolizerImpl) symbolizer).getGraphic()));
			return named(copy, symbolizer);
		}
		if (symbolizer instanceof LineSymbolizerImpl) {
			LineSymbolizerImpl copy = new LineSymbolizerImpl();
			copy.setStroke(rescale(((LineSymbolizerImpl) symbolizer).getStroke()));
			return named(copy, symbolizer);
		}
		if (symbolizer instanceof PolygonSymbolizerImpl) {
			PolygonSymbolizerImpl copy = new PolygonSymbolizerImpl();
			copy.setFill(((PolygonSymbolizerImpl) symbolizer).getFill());
			copy.setStroke(rescale(((PolygonSymbolizerImpl) symbolizer).getStroke()));
			return named(copy, symbolizer);
		}
		// Text and other symbolizers come back as the same, unscaled instance; GeoTools copies
		// text symbolizers with their sizes rescaled.
		return symbolizer;
	}

	private static Symbolizer named(org.geotools.styling.AbstractSymbolizer copy, Symbolizer original) {
		copy.setName(original.getName());
		copy.setGeometryPropertyName(original.getGeometryPropertyName());
		copy.getOptions().putAll(original.getOptions());
		return copy;
	}

	@Override
	public void visit(Style style) {
		StyleImpl result = new StyleImpl();
		result.setName(style.getName());
		for (FeatureTypeStyle featureTypeStyle : style.featureTypeStyles()) {
			FeatureTypeStyleImpl featureTypeCopy = new FeatureTypeStyleImpl();
			featureTypeCopy.setName(featureTypeStyle.getName());
			for (Rule rule : featureTypeStyle.rules()) {
				RuleImpl ruleCopy = new RuleImpl();
				ruleCopy.setName(rule.getName());
				ruleCopy.setFilter(rule.getFilter());
				ruleCopy.setMinScaleDenominator(rule.getMinScaleDenominator());
				ruleCopy.setMaxScaleDenominator(rule.getMaxScaleDenominator());
				for (Symbolizer symbolizer : rule.symbolizers()) {
					ruleCopy.symbolizers().add(rescale(symbolizer));
				}
				featureTypeCopy.rules().add(ruleCopy);
			}
			result.addFeatureTypeStyle(featureTypeCopy);
		}
		copy = result;
	}
}
