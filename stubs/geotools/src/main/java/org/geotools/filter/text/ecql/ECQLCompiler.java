/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.text.ecql;

import java.util.ArrayList;
import java.util.List;

import org.geotools.filter.text.cql2.CQLException;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory;

/** Compiles ECQL text (filters separated by semicolons) through {@link ECQL}. */
public class ECQLCompiler {
	private final String source;
	private List<Filter> filterList = new ArrayList<Filter>();

	/**
	 * Ignores the factory, which GeoTools uses to build the filters.
	 */
	public ECQLCompiler(String source, FilterFactory filterFactory) {
		this.source = source;
	}

	public void compileFilterList() throws CQLException {
		filterList = ECQL.toFilterList(source);
	}

	public List<Filter> getFilterList() {
		return filterList;
	}
}
