package com.torrerio.services.ogc.kml;

/**
 * A KML link: the address of a resource such as an icon image.
 */
public class BasicLink {

    protected String href;

    /**
     * This is null until setHref is called.
     */
    public String getHref() {
        return href;
    }

    public void setHref(String value) {
        this.href = value;
    }
}
