/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import org.opengis.filter.Filter;

/** A table joined to a query's: its name, the filter relating the two, inner or outer. */
public class Join {
	public enum Type {
		INNER, OUTER
	}

	private final String typeName;
	private final Filter join;
	private Type type = Type.INNER;

	public Join(String typeName, Filter join) {
		this.typeName = typeName;
		this.join = join;
	}

	public String getTypeName() {
		return typeName;
	}

	public Filter getJoinFilter() {
		return join;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
