/*
 * Groups the point, line and polygon styles used to draw a layer; any of the three may be null.
 */
package com.torrerio.iportal.web.commontypes;

public class LayerStyle {

    private PointStyle pointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;

    /**
     * Leaves all three styles null until they are set.
     */
    public LayerStyle() {
        super();
    }

    /**
     * Stores the three references as given, without copying or null checks.
     */
    public LayerStyle(PointStyle pointStyle, LineStyle lineStyle, PolygonStyle polygonStyle) {
        super();
        this.pointStyle = pointStyle;
        this.lineStyle = lineStyle;
        this.polygonStyle = polygonStyle;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public PolygonStyle getPolygonStyle() {
        return polygonStyle;
    }

    public void setPolygonStyle(PolygonStyle polygonStyle) {
        this.polygonStyle = polygonStyle;
    }
}
