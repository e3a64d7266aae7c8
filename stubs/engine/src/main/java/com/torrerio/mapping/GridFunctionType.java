package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values (the grid functions an image
 * layer applies, named as the image service's rendering rules name them).
 */
public class GridFunctionType extends com.torrerio.data.Enum {

	public GridFunctionType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GridFunctionType GFORTHO = new GridFunctionType(0, 0);

	public static final GridFunctionType GFASPECT = new GridFunctionType(1, 1);

	public static final GridFunctionType GFSLOPE = new GridFunctionType(2, 2);

	public static final GridFunctionType GFHILLSHADE = new GridFunctionType(3, 3);
}
