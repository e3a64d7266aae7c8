package com.torrerio.services.components;

import com.torrerio.services.tilesource.TilesetInfo;

import java.util.List;

/**
 * A component whose maps have stored (pre-built) tilesets: the REST layer lists the tileset
 * infos of a map through it.
 */
public interface Tileable {

    List<String> getMapNames();

    /**
     * Lists the stored tilesets of one map, named as in getMapNames.
     */
    TilesetInfo[] getTilesetInfos(String mapName);
}
