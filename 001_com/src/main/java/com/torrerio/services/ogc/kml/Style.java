package com.torrerio.services.ogc.kml;

/**
 * A KML style, identified by its id, with its icon, line and polygon parts; relatedDatasets names
 * the datasets it is applied to, and customize marks a style the user defined.
 */
public class Style {

    /**
     * The id is the key a KMLObject's style is looked up by.
     */
    protected String id;
    /**
     * Each style part stays null until its setter is called.
     */
    protected IconStyle iconStyle;
    protected LineStyle lineStyle;
    protected PolyStyle polyStyle;
    /**
     * Defaults to false, so a style counts as user-defined only once set.
     */
    protected boolean customize;
    /**
     * Public and null until assigned; not exposed by a getter or setter.
     */
    public String[] relatedDatasets;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IconStyle value) {
        this.iconStyle = value;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle value) {
        this.lineStyle = value;
    }

    public PolyStyle getPolyStyle() {
        return polyStyle;
    }

    public void setPolyStyle(PolyStyle value) {
        this.polyStyle = value;
    }

    public boolean isCustomize() {
        return customize;
    }

    public void setCustomize(boolean value) {
        this.customize = value;
    }
}
