/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * server's callers: the style objects hold what the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class RuleImpl implements Rule {
	private String name;
	private org.opengis.filter.Filter filter;
	private double minScaleDenominator;
	private double maxScaleDenominator = Double.POSITIVE_INFINITY;
	private List<Symbolizer> symbolizers = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public org.opengis.filter.Filter getFilter() {
		return filter;
	}

	public void setFilter(org.opengis.filter.Filter filter) {
		this.filter = filter;
	}

	public double getMinScaleDenominator() {
		return minScaleDenominator;
	}

	public void setMinScaleDenominator(double minScaleDenominator) {
		this.minScaleDenominator = minScaleDenominator;
	}

	public double getMaxScaleDenominator() {
		return maxScaleDenominator;
	}

	public void setMaxScaleDenominator(double maxScaleDenominator) {
		this.maxScaleDenominator = maxScaleDenominator;
	}

	public List<Symbolizer> symbolizers() {
		return symbolizers;
	}

	@Override
	public Symbolizer[] getSymbolizers() {
		return symbolizers.toArray(new Symbolizer[0]);
	}
}
