/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.util.ArrayList;
import java.util.List;

import org.opengis.filter.Filter;
import org.opengis.filter.sort.SortBy;

/** What to read from a feature source: type, filter, attributes, order and page. */
public class Query {
	/** Every attribute. */
	public static final String[] ALL_NAMES = null;
	/** Every feature of every attribute. */
	public static final Query ALL = new Query();

	private String typeName;
	private Filter filter = Filter.INCLUDE;
	private String[] propertyNames = ALL_NAMES;
	private int maxFeatures = Integer.MAX_VALUE;
	private Integer startIndex;
	private SortBy[] sortBy;
	private final List<Join> joins = new ArrayList<Join>();

	public Query() {
	}

	public Query(String typeName) {
		this.typeName = typeName;
	}

	public Query(String typeName, Filter filter) {
		this(typeName);
		setFilter(filter);
	}

	public Query(String typeName, Filter filter, String[] propertyNames) {
		this(typeName, filter);
		this.propertyNames = propertyNames;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter == null ? Filter.INCLUDE : filter;
	}

	public String[] getPropertyNames() {
		return propertyNames;
	}

	public void setPropertyNames(String[] propertyNames) {
		this.propertyNames = propertyNames;
	}

	public int getMaxFeatures() {
		return maxFeatures;
	}

	public void setMaxFeatures(int maxFeatures) {
		this.maxFeatures = maxFeatures;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public SortBy[] getSortBy() {
		return sortBy;
	}

	public void setSortBy(SortBy[] sortBy) {
		this.sortBy = sortBy;
	}

	public List<Join> getJoins() {
		return joins;
	}
}
