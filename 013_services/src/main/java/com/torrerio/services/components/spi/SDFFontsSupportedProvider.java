package com.torrerio.services.components.spi;

/**
 * A provider that serves the SDF glyphs of a font stack for vector tile styles.
 */
public interface SDFFontsSupportedProvider {

    /**
     * Same signature as MVTTileset.getSDFFonts: a font stack and a code range.
     */
    byte[] getSDFFonts(String fontstack, String range);
}
