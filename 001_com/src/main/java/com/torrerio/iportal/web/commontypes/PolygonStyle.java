/*
 * Holds the drawing style for a polygon: fill colour and opacity plus outline colour, opacity,
 * width, line cap and dash style. It is created either empty, with the three doubles at 0.0 and
 * the four strings null, or with all seven values at once. Each getter and setter then reads or
 * writes one private field without checks.
 */
package com.torrerio.iportal.web.commontypes;

public class PolygonStyle {
    /**
     * 填充色
     */
    private String fillColor;
    
    /**
     * 透明度
     */
    private double fillOpacity;
    
    /**
     * 填充轮廓颜色
     */
    private String strokeColor;
    
    /**
     * 填充轮廓透明度
     */
    private double strokeOpacity;
    
    /**
     * 填充轮廓的宽度
     */
    private double strokeWidth;
    
    /**
     * 面的线帽样式
     */
    private String strokeLinecap;
    
    /**
     * 面的虚线
     */
    private String strokeDashstyle;

    public PolygonStyle() {
    }

    /**
     * Arguments follow field order; strings and doubles alternate at the start, but strokeOpacity
     * and strokeWidth are adjacent doubles, so swapping them compiles and misassigns both.
     */
    public PolygonStyle(String fillColor, double fillOpacity, String strokeColor, double strokeOpacity,
            double strokeWidth, String strokeLinecap, String strokeDashstyle) {
        // Calls Object's constructor and changes no field.
        super();
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.strokeLinecap = strokeLinecap;
        this.strokeDashstyle = strokeDashstyle;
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
     * No clamp: an opacity outside 0 to 1 is stored as given.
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

    /**
     * A zero or negative width is kept unchanged.
     */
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
    
    
}
