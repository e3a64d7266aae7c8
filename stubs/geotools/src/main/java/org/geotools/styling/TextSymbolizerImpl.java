/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class TextSymbolizerImpl extends AbstractSymbolizer implements TextSymbolizer {
	private Expression label;
	private Fill fill;
	/**
	 * A single font only; GeoTools keeps a list of fonts.
	 */
	private Font font;
	private Halo halo;
	private LabelPlacement labelPlacement;

	public Expression getLabel() {
		return label;
	}

	public void setLabel(Expression label) {
		this.label = label;
	}

	public Fill getFill() {
		return fill;
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Halo getHalo() {
		return halo;
	}

	public void setHalo(Halo halo) {
		this.halo = halo;
	}

	public LabelPlacement getLabelPlacement() {
		return labelPlacement;
	}

	public void setLabelPlacement(LabelPlacement labelPlacement) {
		this.labelPlacement = labelPlacement;
	}
}
