package com.torrerio.services.components.commontypes;

/**
 * A rectangle given by its center, height, width and rotation.
 *
 * @see GeoRoundRectangle
 */
public class GeoRectangle extends Geometry {
    private static final long serialVersionUID = 1L;
    /**
     * 矩形的中心点
     */
    public Point2D center;
    /**
     * 矩形的高度
     */
    public double height;
    /**
     * 矩形的宽度
     */
    public double width;
    /**
     * 矩形的旋转角度
     */
    public double rotation;

    /**
     * Sets the type so that a rectangle built empty still reports RECTANGLE. Center stays null and
     * the sizes stay 0 until they are set.
     */
    public GeoRectangle() {
        type = GeometryType.RECTANGLE;
    }

    /**
     * Keeps the given Point2D itself, so the caller and this rectangle share one center.
     */
    public GeoRectangle(int id, Point2D center, double height, double width, double rotation) {
        this.id = id;
        this.type = GeometryType.RECTANGLE;
        this.center = center;
        this.height = height;
        this.width = width;
        this.rotation = rotation;
    }
}
