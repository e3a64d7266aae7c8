/*
 * Narrows the generic tileset to image metadata and image tile infos.
 */
package com.torrerio.services.tilesource;

public interface ImageTileset extends Tileset<ImageMetaData, ImageTileInfo> {
}
