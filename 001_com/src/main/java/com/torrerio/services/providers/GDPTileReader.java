/*
 * Contract for reading one tile image from a local GDP cache by path, scale, column and row.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;

import java.awt.image.BufferedImage;

public interface GDPTileReader {

    BufferedImage getImage(String path, double scale, long col, long row, ImageOutputOption imageOutputOption);
}
