/*
 * Layer content kinds as Enum instances with int values fixed in the static block. Unlike the
 * other enum types here, the int constructor is public and there is no no-argument constructor.
 */
package com.torrerio.services.commontypes;

/**
 图层类型。
 */
public class LayerType extends Enum
{

    public LayerType(int i)
    {
        super(i);
    }

    public static final LayerType UNDEFINED;
    public static final LayerType POINT;
    public static final LayerType LINE;
    public static final LayerType NETWORK;
    public static final LayerType POLYGON;
    public static final LayerType TEXT;
    public static final LayerType IMAGE;
    public static final LayerType MRSID;
    public static final LayerType GRID;
    public static final LayerType DEM;
    public static final LayerType ECW;
    public static final LayerType CAD;

    static
    {
        UNDEFINED = new LayerType(-1);
        POINT = new LayerType(1);
        LINE = new LayerType(3);
        NETWORK = new LayerType(4);
        POLYGON = new LayerType(5);
        TEXT = new LayerType(7);
        IMAGE = new LayerType(81);
        MRSID = new LayerType(-1);
        GRID = new LayerType(-1);
        DEM = new LayerType(-1);
        ECW = new LayerType(-1);
        CAD = new LayerType(149);
    }

}
