package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Theme;

import java.net.URL;
import java.util.Locale;

/**
 * Addresses of the default legend images (under resource/Theme/image/ on the class path, beside
 * layerGroup.png and the ImageLayer images) of a theme's type and of a vector dataset's type, for
 * the WMS GetLegendGraphic and the REST legend resources.
 */
public final class LegendUtils {
    /**
     * No leading slash, because ClassLoader.getResource takes names relative to the class path
     * root.
     */
    private static final String THEME_IMAGE_PATH = "resource/Theme/image/";

    private LegendUtils() {
    }

    /**
     * @return the address of the image theme_{type}.png, e.g. theme_unique.png; null when the class
     *         path holds none
     */
    public static String getThemeImageAddress(Theme theme, ClassLoader loader) {
        // The enum name is lowercased with Locale.ENGLISH so a locale such as Turkish cannot
        // change the letter "I". For example, UNIQUE gives theme_unique.
        return getImageAddress("theme_" + theme.type.name().toLowerCase(Locale.ENGLISH), loader);
    }

    /**
     * @return the address of the image vector_{type}.png, e.g. vector_point.png; null when the
     *         class path holds none
     */
    public static String getVectorImageAddress(DatasetType type, ClassLoader loader) {
        return getImageAddress("vector_" + type.name().toLowerCase(Locale.ENGLISH), loader);
    }

    private static String getImageAddress(String name, ClassLoader loader) {
        URL url = loader.getResource(THEME_IMAGE_PATH + name + ".png");
        // A missing image gives null rather than an exception; callers must handle that.
        return url == null ? null : url.toString();
    }
}
