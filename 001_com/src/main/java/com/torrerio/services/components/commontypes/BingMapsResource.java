/*
 * Imagery resource description: tile size, url template with subdomains and zoom range.
 */
package com.torrerio.services.components.commontypes;

public class BingMapsResource {

    public int      imageHeight;

    public String   imageUrl;

    public String[] imageUrlSubdomains;

    public int      imageWidth;

    public int      zoomMax;

    public int      zoomMin;

}
