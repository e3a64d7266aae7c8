package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SearchMode extends com.torrerio.data.Enum {

	private SearchMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SearchMode KDTREE_FIXED_COUNT = new SearchMode(0, 0);

	public static final SearchMode KDTREE_FIXED_RADIUS = new SearchMode(1, 1);

	public static final SearchMode NONE = new SearchMode(2, 2);

	public static final SearchMode QUADTREE = new SearchMode(3, 3);
}
