/*
 * Holds the drawing style for a point: its radius, fill, stroke and an optional external image
 * with size, opacity and x/y offsets. Instances come from the empty constructor, which leaves
 * every double at 0.0 and every string null, or from the 14-argument constructor that fills all
 * fields at once. After that each getter and setter reads or writes one private field directly.
 * None of the methods validates, clamps or converts a value, so whatever a caller stores is what
 * later readers get.
 */
package com.torrerio.iportal.web.commontypes;

public class PointStyle {

    /**
     * 点半径
     */
    private double pointRadius;
    
    /**
     * 填充色
     */
    private String fillColor;
    
    /**
     * 填充透明度
     */
    private double fillOpacity;
    
    /**
     * 路径的颜色
     */
    private String strokeColor;
    
    /**
     * 路径的透明度
     */
    private double strokeOpacity;
    
    /**
     * 路径的宽度
     */
    private double strokeWidth;
    
    /**
     * 路径线帽样式
     */
    private String strokeLinecap;
    
    /**
     * 路径虚线样式
     */
    private String strokeDashstyle;
    
    /**
     * 图片URL
     */
    private String externalGraphic;
    
    /**
     * 图片宽度
     */
    private double graphicWidth;
    
    /**
     * 图片高度
     */
    private double graphicHeight;
    
    /**
     * 图片透明度
     */
    private double graphicOpacity;
    
    /**
     * 图片水平方向偏移。如果上层的style定义了graphicWidth，那么该圆点默认居中对齐到图片中央位置，否则取图片左侧。
     */
    private double graphicXOffset;
    
    /**
     * 图片垂直方向偏移。如果上层的style定义了graphicHeight，那么该圆点默认居中对齐到图片中央位置，否则取图片左侧。
     */
    private double graphicYOffset;
    

    /**
     * Leaves every field at its default: radius, opacities, widths and offsets at 0.0; colours,
     * cap, dash style and image null.
     */
    public PointStyle() {
    }

    /**
     * Arguments follow field order: radius, fill colour, fill opacity, five stroke values, then
     * image URL, width, height, opacity, x offset and y offset. Nine of the fourteen are doubles,
     * so two swapped numbers still compile; for example, passing graphicHeight before graphicWidth
     * silently transposes the image size.
     */
    public PointStyle(double pointRadius, String fillColor, double fillOpacity, String strokeColor,
            double strokeOpacity, double strokeWidth, String strokeLinecap, String strokeDashstyle,
            String externalGraphic, double graphicWidth, double graphicHeight, double graphicOpacity,
            double graphicXOffset, double graphicYOffset) {
        // Calls Object's constructor; it has no effect on the fields set below.
        super();
        this.pointRadius = pointRadius;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.strokeLinecap = strokeLinecap;
        this.strokeDashstyle = strokeDashstyle;
        this.externalGraphic = externalGraphic;
        this.graphicWidth = graphicWidth;
        this.graphicHeight = graphicHeight;
        this.graphicOpacity = graphicOpacity;
        this.graphicXOffset = graphicXOffset;
        this.graphicYOffset = graphicYOffset;
    }

    public double getPointRadius() {
        return pointRadius;
    }

    /**
     * No check: a negative or zero radius is stored as given.
     */
    public void setPointRadius(double pointRadius) {
        this.pointRadius = pointRadius;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public double getFillOpacity() {
        return fillOpacity;
    }

    /**
     * Opacity isn't clamped; 1.5 or -0.2 is kept unchanged.
     */
    public void setFillOpacity(double fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public double getStrokeOpacity() {
        return strokeOpacity;
    }

    public void setStrokeOpacity(double strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getStrokeLinecap() {
        return strokeLinecap;
    }

    public void setStrokeLinecap(String strokeLinecap) {
        this.strokeLinecap = strokeLinecap;
    }

    public String getStrokeDashstyle() {
        return strokeDashstyle;
    }

    public void setStrokeDashstyle(String strokeDashstyle) {
        this.strokeDashstyle = strokeDashstyle;
    }

    public String getExternalGraphic() {
        return externalGraphic;
    }

    /**
     * Stored as a plain string; nothing here checks that it is a URL or that the image exists.
     */
    public void setExternalGraphic(String externalGraphic) {
        this.externalGraphic = externalGraphic;
    }

    public double getGraphicWidth() {
        return graphicWidth;
    }

    /**
     * Width and height are independent doubles; setting one never adjusts the other to keep an
     * aspect ratio.
     */
    public void setGraphicWidth(double graphicWidth) {
        this.graphicWidth = graphicWidth;
    }

    public double getGraphicHeight() {
        return graphicHeight;
    }

    public void setGraphicHeight(double graphicHeight) {
        this.graphicHeight = graphicHeight;
    }

    public double getGraphicOpacity() {
        return graphicOpacity;
    }

    public void setGraphicOpacity(double graphicOpacity) {
        this.graphicOpacity = graphicOpacity;
    }

    public double getGraphicXOffset() {
        return graphicXOffset;
    }

    /**
     * Offsets may be negative or zero; the value is stored without conversion.
     */
    public void setGraphicXOffset(double graphicXOffset) {
        this.graphicXOffset = graphicXOffset;
    }

    public double getGraphicYOffset() {
        return graphicYOffset;
    }

    public void setGraphicYOffset(double graphicYOffset) {
        this.graphicYOffset = graphicYOffset;
    }
    
    

}
