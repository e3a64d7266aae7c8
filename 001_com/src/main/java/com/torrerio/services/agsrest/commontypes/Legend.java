/*
 * One legend entry: label, image url or inline image data, and size, with the content type
 * defaulting to image/png.
 */
package com.torrerio.services.agsrest.commontypes;

public class Legend {
    public String label;
    public String url;
    public String imageData;
    public String contentType = "image/png";
    public int height;
    public int width;
}
