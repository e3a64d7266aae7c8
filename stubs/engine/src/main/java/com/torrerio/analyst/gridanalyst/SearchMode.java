package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SearchMode extends com.torrerio.data.Enum {

	private SearchMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SearchMode KDTREE_FIXED_RADIUS = new SearchMode(0, 0);
}
