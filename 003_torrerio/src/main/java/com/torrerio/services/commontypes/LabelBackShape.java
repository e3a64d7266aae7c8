/*
 * Label background shapes as Enum instances, each created once in the static block from an int
 * value: 0 through 5 for NONE to TRIANGLE, and 100 for MARKER. The public no-argument constructor
 * passes no value to Enum.
 */
package com.torrerio.services.commontypes;

public class LabelBackShape extends Enum
{
    public LabelBackShape()
    {
    }

    private LabelBackShape(int i)
    {
        super(i);
    }

    public static final LabelBackShape NONE;
    public static final LabelBackShape RECT;
    public static final LabelBackShape ROUNDRECT;
    public static final LabelBackShape ELLIPSE;
    public static final LabelBackShape DIAMOND;
    public static final LabelBackShape TRIANGLE;
    public static final LabelBackShape MARKER;

    static 
    {
        NONE = new LabelBackShape(0);
        RECT = new LabelBackShape(1);
        ROUNDRECT = new LabelBackShape(2);
        ELLIPSE = new LabelBackShape(3);
        DIAMOND = new LabelBackShape(4);
        TRIANGLE = new LabelBackShape(5);
        MARKER = new LabelBackShape(100);
    }
}
