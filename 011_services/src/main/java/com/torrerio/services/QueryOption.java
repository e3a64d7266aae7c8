/*
 * Three fixed constants for attribute, geometry or both; the private constructor keeps the set
 * closed to these.
 */
package com.torrerio.services;

public class QueryOption extends com.torrerio.data.Enum {
	private QueryOption(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final QueryOption ATTRIBUTE = new QueryOption(0, 0);
	public static final QueryOption ATTRIBUTEANDGEOMETRY = new QueryOption(1, 1);
	public static final QueryOption GEOMETRY = new QueryOption(2, 2);
}
