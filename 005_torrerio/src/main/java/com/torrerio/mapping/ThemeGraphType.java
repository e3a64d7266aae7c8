/*
 * Closed set of chart kinds for a graph theme. The private constructor keeps the set fixed. Each
 * constant passes one number as both value and ugcValue.
 */
package com.torrerio.mapping;

public final class ThemeGraphType extends com.torrerio.data.Enum {
	private ThemeGraphType(int value,int ugcValue){
		super(value,ugcValue);
	}
    public static final ThemeGraphType AREA = new ThemeGraphType(0,0);
    public static final ThemeGraphType STEP = new ThemeGraphType(1,1);
    public static final ThemeGraphType LINE = new ThemeGraphType(2,2);
    public static final ThemeGraphType POINT = new ThemeGraphType(3,3);
    public static final ThemeGraphType BAR = new ThemeGraphType(4,4);
    public static final ThemeGraphType BAR3D = new ThemeGraphType(5,5);
    public static final ThemeGraphType PIE = new ThemeGraphType(6,6);
    public static final ThemeGraphType PIE3D = new ThemeGraphType(7,7);
    public static final ThemeGraphType ROSE = new ThemeGraphType(8,8);
    public static final ThemeGraphType ROSE3D = new ThemeGraphType(9,9);
    /**
     * The numbering skips 10 and 11, so the codes run from 0 to 9 and then from 12 to 14. They are
     * not contiguous and do not line up with the declaration order.
     */
    public static final ThemeGraphType STACK_BAR = new ThemeGraphType(12,12);
    public static final ThemeGraphType STACK_BAR3D = new ThemeGraphType(13,13);
    public static final ThemeGraphType RING = new ThemeGraphType(14,14);
}
