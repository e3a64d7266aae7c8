/*
 * Serves TIN terrain tiles by merging a terrain cache and its sub-caches through CacheBuilderTIN.
 * The constructor calls init, which loads the TerrainCacheInfo from the config file. It then opens
 * one TileStorageManager for each non-empty connection string. getDataByPath either decodes a
 * semicolon-separated list of quadkeys into tiles and combines them, or parses a level/y/x path
 * and combines that single tile. It reads through the storage managers when any were opened and
 * from the cache files otherwise.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.processing.CacheBuilderTIN;
import com.torrerio.data.processing.TINTile;
import com.torrerio.data.processing.TerrainCacheInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageManager;
import com.torrerio.tilestorage.TileStorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalDynamicTinUnionRealspaceDataReaderImpl extends LocalRealspaceDataReaderImpl {

    /**
     * Null when the config fails to load, in which case getDataByPath returns results with no
     * content.
     */
    private TerrainCacheInfo terrainCacheInfo;
    /**
     * Keyed by the connection XML string, so caches that share one string end up under a single
     * key; stays null if the config did not load.
     */
    private HashMap<String, TileStorageManager> tileStorageManagers;
    public static final int NUMBERTWO = 2;

    public LocalDynamicTinUnionRealspaceDataReaderImpl(String layerName, String configPath) {
        super(layerName,configPath);
        init(configPath);
    }

    public void init(String configPath) {
        File configFile = new File(configPath);
        if (!configFile.exists()) {
            terrainCacheInfo = null;
        }

        // Loading is attempted even for a missing file; a failed load leaves terrainCacheInfo
        // null, which skips all storage setup below.
        terrainCacheInfo = new TerrainCacheInfo();
        if (!terrainCacheInfo.load(configFile.getAbsolutePath())) {
            terrainCacheInfo = null;
        }

        if (terrainCacheInfo != null) {
            tileStorageManagers = new HashMap<String, TileStorageManager>();
            String connectionInfo = terrainCacheInfo.getConnectionInfo();
            if (connectionInfo != null && !connectionInfo.isEmpty()) {
                TileStorageConnection conn = new TileStorageConnection();
                conn.fromXML(connectionInfo);
                conn.setStorageType(TileStorageType.MONGO3D);
                // Only the main cache's connection calls createTileStorage before opening;
                // sub-cache connections are only opened.
                TileStorageManager.createTileStorage(conn);
                TileStorageManager tileStorageManager = new TileStorageManager();
                tileStorageManager.open(conn);
                tileStorageManagers.put(connectionInfo, tileStorageManager);
                // The connection is disposed once the manager has opened it, while the manager
                // itself stays open in the map.
                conn.dispose();
            }

            for (TerrainCacheInfo subCacheInfo : (ArrayList<TerrainCacheInfo>) terrainCacheInfo.getSubCacheInfos()) {
                connectionInfo = subCacheInfo.getConnectionInfo();
                if (connectionInfo != null && !connectionInfo.isEmpty()) {
                    TileStorageConnection conn = new TileStorageConnection();
                    conn.fromXML(connectionInfo);
                    conn.setStorageType(TileStorageType.MONGO3D);
                    TileStorageManager tileStorageManager = new TileStorageManager();
                    tileStorageManager.open(conn);
                    tileStorageManagers.put(connectionInfo, tileStorageManager);
                    conn.dispose();
                }
            }
        }
    }

    @Override
    public RealspaceDataResult getDataByPath(RealspaceDataParam dataParam) {
        RealspaceDataResult result = new RealspaceDataResult();
        // Extra tiles take priority over relativePath; this branch never sets result.dataParam.
        if(dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()){
            String[] extraTileStrs = dataParam.extraTiles.split(";");
            ArrayList<TINTile> tinTiles = new ArrayList<TINTile>();
            for (int i = 0; i < extraTileStrs.length; i++) {
                // TINTile is given y first, then x, then level.
                TerrainInfo terrainInfo = this.quadKeyToTileXY(extraTileStrs[i]);
                tinTiles.add(new TINTile(terrainInfo.y, terrainInfo.x, terrainInfo.level));
            }
            if (this.terrainCacheInfo != null) {
                byte[] extraContent = CacheBuilderTIN.combineTerrainTINTiles(this.terrainCacheInfo,  tinTiles);
                result.dataContent = extraContent;
            }
            return result;
        }
        // relativePath is read as level/y/x.ext, so "5/10/22.bin" gives level 5, y 10 and x 22; a
        // part without a dot or with non-numeric text throws.
        String[] strIndexs = dataParam.relativePath.split("/");
        int level = Integer.parseInt(strIndexs[0]);
        int y = Integer.parseInt(strIndexs[1]);
        int x = Integer.parseInt(strIndexs[2].substring(0, strIndexs[2].indexOf(".")));
        byte[] dataContent = null;
        result.dataParam = dataParam;
        if (terrainCacheInfo == null) {
            result.dataContent = dataContent;
            return result;
        }
        // An empty map means no connection strings were configured, so tiles are combined from the
        // cache files alone.
        if (this.tileStorageManagers.isEmpty()) {
            dataContent = CacheBuilderTIN.combineTerrainTINTiles(terrainCacheInfo, level, x, y);
        } else {
            dataContent = CacheBuilderTIN.combineTerrainTINTiles(terrainCacheInfo, tileStorageManagers, level, x, y);
        }
        result.dataContent = dataContent;
        return result;
    }
    /**
     * Each character's low two bits pick the quadrant: 0 sets y, 1 sets x and y, 2 sets x, and 3
     * sets neither. The first character is the highest bit, and the level is length minus one. For
     * "12", level is 1; '1' sets bit 2 in x and y and '2' sets bit 1 in x, giving x 3 and y 2. An
     * empty key yields level -1.
     */
    protected TerrainInfo quadKeyToTileXY(String quadKey) {
        int tileX = 0;
        int tileY = 0;
        int level = quadKey.length() - 1;
        for (int i = level; i >= 0; i--) {
            int bit = 1 << i;
            char digit = quadKey.charAt(level - i);
            if (hasBit(digit, 2)) {
                if (!hasBit(digit, 1)) {
                    tileX |= bit;
                }
            } else {
                tileY |= bit;
                if (hasBit(digit, 1)) {
                    tileX |= bit;
                }
            }
        }
        TerrainInfo info = new TerrainInfo();
        info.x = tileX;
        info.y = tileY;
        info.level = level;
        return info;
    }

    private static boolean hasBit(char digit, int bit) {
        return (digit & bit) != 0;
    }

    public static class TerrainInfo {
        int x = 0;
        int y = 0;
        int level = 0;
    }
}
