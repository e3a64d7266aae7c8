package com.torrerio.services.tilesource;

/**
 * A provider over a tileset that reloads it when the tile source has changed (e.g. after a tileset
 * export wrote to it); {@link TileSourceContainer#refreshTilesetProvider(TileSource)} calls it.
 */
public interface RefreshableTilesetProvider {

    /**
     * Returns nothing and declares no checked exception, so a failed reload must be handled
     * inside.
     */
    void refresh();
}
