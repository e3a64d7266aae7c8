package com.torrerio.services.components.commontypes;

/**
 * Output format of an image, tile or file result.
 */
public enum OutputFormat {
    DEFAULT,
    PNG,
    PNG8,
    JPG,
    JPG_PNG,
    GIF,
    BMP,
    WEBP,
    TIFF,
    GEOTIFF,
    BIL,
    PDF,
    EPS,
    EMF,
    DXTZ,
    BINARY,
    MVT;

    /**
     * The file name extension (without the dot) of a file in this format. DEFAULT and PNG8 are
     * written as PNG files, TIFF and GEOTIFF as TIF files.
     */
    public String postfix() {
        switch (this) {
        case DEFAULT:
        case PNG8:
            return "png";
        case TIFF:
        case GEOTIFF:
            return "tif";
        default:
            // Other formats use their constant name in lower case. For example, JPG_PNG gives
            // "jpg_png" and WEBP gives "webp".
            return name().toLowerCase();
        }
    }
}
