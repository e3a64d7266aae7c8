/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opengis.filter.Filter;

public abstract class LogicFilterImpl implements Filter {
	protected List<Filter> children;

	protected LogicFilterImpl(List<Filter> children) {
		this.children = new ArrayList<Filter>(children);
	}

	public List<Filter> getChildren() {
		return children;
	}

	public void setChildren(List<Filter> children) {
		this.children = new ArrayList<Filter>(children);
	}

	public Iterator<Filter> getFilterIterator() {
		return children.iterator();
	}

	protected String join(String operator) {
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < children.size(); i++) {
			builder.append(i > 0 ? " " + operator + " " : " ").append(children.get(i));
		}
		return builder.append(" ]").toString();
	}
}
