/*
 * Holds the drawing style for a line: fill opacity, stroke colour, stroke opacity, stroke width,
 * line cap and dash style. It is built either empty, leaving the three numbers at 0.0 and the
 * three strings null, or in one call with all six values. After that each getter and setter reads
 * or writes one private field directly, with no checks or conversion.
 */
package com.torrerio.iportal.web.commontypes;

public class LineStyle {
    /**
     * 透明度
     */
    private double fillOpacity;
    
    /**
     * 线条颜色
     */
    private String strokeColor;
    
    /**
     * 线条的透明度
     */
    private double strokeOpacity;
    
    /**
     * 线条的宽度
     */
    private double strokeWidth;
    
    /**
     * 线条的线帽样式
     */
    private String strokeLinecap;
    
    /**
     * 线条的虚线样式
     */
    private String strokeDashstyle;

    public LineStyle() {
    }

    /**
     * Arguments follow field order; fillOpacity, strokeOpacity and strokeWidth are all doubles, so
     * swapping two of them still compiles and silently puts each value in the wrong field.
     */
    public LineStyle(double fillOpacity, String strokeColor, double strokeOpacity, double strokeWidth,
            String strokeLinecap, String strokeDashstyle) {
        super();
        this.fillOpacity = fillOpacity;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.strokeLinecap = strokeLinecap;
        this.strokeDashstyle = strokeDashstyle;
    }

    public double getFillOpacity() {
        return fillOpacity;
    }

    /**
     * No range check: an opacity such as 1.5 or -1 is stored as given.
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
}
