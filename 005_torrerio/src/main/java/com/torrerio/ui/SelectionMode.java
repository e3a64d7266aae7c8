/*
 * Three ways a selection box can pick features, each built with equal value and ugcValue through
 * the private constructor, so other code cannot create more constants.
 */
package com.torrerio.ui;

public class SelectionMode extends com.torrerio.data.Enum
{
    private SelectionMode(int value, int ugcValue)
    {
        super(value, ugcValue);
    }
    
    /**
     * 鼠标选择框包含一个要素内的点坐标。
     */    
    public static final SelectionMode CONTAIN_INNER_POINT = new SelectionMode(0,0);
    
    /**
     * 鼠标选择框与要素相交。
     */    
    public static final SelectionMode INTERSECT = new SelectionMode(1,1);
    
    /**
     * 鼠标选择框完全包含要素。
     */    
    public static final SelectionMode CONTAIN_OBJECT = new SelectionMode(2,2);
}
