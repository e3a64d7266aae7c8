/*
 * Carries one tile storage's identifier, source description, tileset list and two counts, plus a
 * connection flag.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;

public class TileStorageInfo {
    public String id;
    public TileSourceInfo tileSourceInfo;
    public TilesetInfo[] tilesetInfos;
    public int totalCount;
    public int currentCount;

    public boolean connct;
}
