/*
 * Line label directions as Enum instances, each created once in the static block from an int
 * value. ALONG_LINE_NORMAL is 0, and the four corner-to-corner directions take 1 to 4 in
 * declaration order. The public no-argument constructor passes no value to Enum.
 */
package com.torrerio.services.commontypes;

public class LabelLineDirection extends Enum
{
    public LabelLineDirection()
    {
    }

    private LabelLineDirection(int i)
    {
        super(i);
    }

    public static final LabelLineDirection ALONG_LINE_NORMAL;
    public static final LabelLineDirection LEFT_TOP_TO_RIGHT_BOTTOM;
    public static final LabelLineDirection RIGHT_TOP_TO_LEFT_BOTTOM;
    public static final LabelLineDirection LEFT_BOTTOM_TO_RIGHT_TOP;
    public static final LabelLineDirection RIGHT_BOTTOM_TO_LEFT_TOP;

    static 
    {
        ALONG_LINE_NORMAL = new LabelLineDirection(0);
        LEFT_TOP_TO_RIGHT_BOTTOM = new LabelLineDirection(1);
        RIGHT_TOP_TO_LEFT_BOTTOM = new LabelLineDirection(2);
        LEFT_BOTTOM_TO_RIGHT_TOP = new LabelLineDirection(3);
        RIGHT_BOTTOM_TO_LEFT_TOP = new LabelLineDirection(4);
    }
}
