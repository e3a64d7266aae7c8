package com.torrerio.services.components.commontypes;

/**
 * A plotting symbol placed on the map (a graphic object): the library and code of its symbol,
 * how it is drawn and scaled, its scale points and the cells it is drawn from.
 */
public class GeoGraphicObject extends Geometry {
    private static final long serialVersionUID = 1L;

    public int libID;
    public int code;
    public int symbolType;
    public String symbolName;
    public TextStyle textStyle2D;
    public Color surroundLineColor;
    public Point3D scale2D;
    public Point3D rotate2D;
    public boolean negativeImage;
    public int symbolRank;
    public boolean scaleByMap;
    public boolean limitWidthHeight;
    public int surroundLineType;
    public double surroundLineWidth2D;
    public String textContent;
    public int annotationPosition;
    public double[] scaleValues;
    public int[] subSymbols;
    public int[] symbolRanks;
    public boolean middleMarkExist;
    public int algoMaxEditPts;
    public int algoMinEditPts;
    public Rectangle2D middleMarkBounds;
    public boolean symbolIsCanFill;
    public GraphicObjectCell[] innerCells;
    public Point2D[] scalePoints;
    public Point2D symbolSize;
    public Point2D anchorPoint;

    /**
     * Leaves every member at its default: zero, false or null.
     */
    public GeoGraphicObject() {
    }

    /**
     * The geometry's members are copied as Geometry copies them; the graphic object's own members
     * are shared with the original.
     */
    public GeoGraphicObject(GeoGraphicObject original) {
        // The Geometry part is copied first, by Geometry's own copy constructor.
        super(original);
        this.libID = original.libID;
        this.code = original.code;
        this.symbolType = original.symbolType;
        this.symbolName = original.symbolName;
        this.textStyle2D = original.textStyle2D;
        // Color, Point3D, Rectangle2D and Point2D members are shared references. Replace them
        // instead of mutating them in place to keep the original and the copy apart.
        this.surroundLineColor = original.surroundLineColor;
        this.scale2D = original.scale2D;
        this.rotate2D = original.rotate2D;
        this.negativeImage = original.negativeImage;
        this.symbolRank = original.symbolRank;
        this.scaleByMap = original.scaleByMap;
        this.limitWidthHeight = original.limitWidthHeight;
        this.surroundLineType = original.surroundLineType;
        this.surroundLineWidth2D = original.surroundLineWidth2D;
        this.textContent = original.textContent;
        this.annotationPosition = original.annotationPosition;
        // Arrays are shared, not cloned: writing into scaleValues, subSymbols, symbolRanks,
        // innerCells or scalePoints of one object shows up in the other.
        this.scaleValues = original.scaleValues;
        this.subSymbols = original.subSymbols;
        this.symbolRanks = original.symbolRanks;
        this.middleMarkExist = original.middleMarkExist;
        this.algoMaxEditPts = original.algoMaxEditPts;
        this.algoMinEditPts = original.algoMinEditPts;
        this.middleMarkBounds = original.middleMarkBounds;
        this.symbolIsCanFill = original.symbolIsCanFill;
        this.innerCells = original.innerCells;
        this.scalePoints = original.scalePoints;
        this.symbolSize = original.symbolSize;
        this.anchorPoint = original.anchorPoint;
    }
}
