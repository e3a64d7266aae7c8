/*
 * Base for .svtiles vector tilesets: it creates the metadata table, records the subclass's
 * getVersion value under the "version" key, and forwards every style and symbol call to an
 * SVTilesResourceManager. That manager is built either in the metadata constructor from the folder
 * and base name, or in open from databaseFile. close shuts it after the superclass. Tile deletion
 * and existence checks do nothing at this level.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.VectorTileUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.cal10n.LocLogger;

/**
 * Base class for vector tilesets stored in .svtiles SQLite files.
 */
public abstract class SVTilesTileset extends SQLiteTileset<VectorMetaData, VectorTileInfo> implements VectorTileset {
    protected static final LocLogger LOGGER = LogUtil.getLocLogger(SVTilesTileset.class, resource);
    private final static String createMetadataTableSql = "CREATE TABLE IF NOT EXISTS metadata (name text, value text);";
    private final static String createMetadataIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS metadata_idx  ON metadata (name);";
    private static final String fileSuffix = ".svtiles";
    private SVTilesResourceManager resourceManager;

    SVTilesTileset() {
    }

    SVTilesTileset(VectorMetaData vectorMetaData, File folder) {
        super(vectorMetaData, folder);
        // The base name joins map name, status hash code and tile size: map "world", hash 42 and
        // 256 by 256 give "world_42_256X256", stored as "world_42_256X256.svtiles" inside folder.
        String name = String.format("%s_%s_%dX%d", vectorMetaData.mapName, vectorMetaData
                .getStatusHashCode(), vectorMetaData.tileWidth, vectorMetaData.tileHeight);
        String dbFileName = name + fileSuffix;
        databaseFile = new File(folder, dbFileName);
        init(databaseFile, true, vectorMetaData);
        // The resource manager gets the same folder and base name, without the suffix.
        resourceManager = new SVTilesResourceManager(folder, name);
    }

    @Override
    protected void updateTables() {
        //do nothing
    }

    @Override
    protected void createTables() {
        // Table and its unique index on name are made together, only when metadata is missing; the
        // unique index is what lets INSERT OR REPLACE overwrite an existing key.
        if (!SQLiteUtil.isTableExisted(conn, "metadata")) {
            SQLiteUtil.executeUpdate(conn, createMetadataTableSql);
            SQLiteUtil.executeUpdate(conn, createMetadataIndexSql);
        }
    }

    @Override
    protected void updateMedataDataToDB(VectorMetaData metaData) {
        super.updateMedataDataToDB(metaData);
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement("INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);");
            // This "version" row is what SVTilesTileSourceProvider.createTileset reads back to
            // choose the subclass when the file is reopened.
            insertOrUpdateMetadataItem(ps, "version", this.getVersion());
        } catch (SQLException ex) {
            LOGGER.error(Tool.getExceptionMsg(resource.getMessage("MBTilesCache.initilize.failed", getName()), ex));
        } finally {
            try {
                // The commit runs even after an SQLException, and the statement is closed only
                // after the commit attempt.
                conn.commit();
            } catch (SQLException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                SQLiteUtil.closeQuietly(ps);
            }
        }
    }

    public void deleteAll() {
        // do nothing
    }

    @Override
    public String getName() {
        // SVTilesTileSourceProvider.getTileset looks tilesets up by this name.
        return "svtiles_tileset_" + metaData.getTilesetId();
    }

    @Override
    protected boolean tileExists(double resolution, long x, long y) {
        // No tile is reported as existing; together with deleteAll, getDeleteTileSQL and
        // clearByTileRange, nothing is removed at this level.
        return false;
    }

    @Override
    protected String getDeleteTileSQL() {
        return null;
    }

    @Override
    protected void clearByTileRange(double resolution, long left, long top, long right, long bottom) throws SQLException {
        //do nothing
    }

    /**
     * Value stored under the metadata key "version"; SVTilesV1Tileset returns "201310".
     */
    protected abstract String getVersion();

    @Override
    public VectorStyleQueryResult getVectorStyle(String name, VectorStyleType styleType) {
        return resourceManager.getStyle(name, styleType);
    }

    @Override
    public VectorStyleQueryResult[] getAllVectorStyle(VectorStyleType styleType) {
        return resourceManager.getAllVectorStyle(styleType);
    }

    @Override
    public void updateVectorStyle(String layerId, VectorStyleType styleType, String style) {
        resourceManager.updateVectorStyle(layerId, styleType, style);
    }

    public boolean updateSymbolData(VectorTileUtil.VectorStyleSymbolInfo param, byte[] symbolData) {
        return resourceManager.updateSymbolData(param, symbolData);
    }

    @Override
    public byte[] getSymbolData(VectorTileUtil.VectorStyleSymbolInfo param) {
        return resourceManager.getSymbolData(param);
    }

    @Override
    public byte[] getSymbolData(String fileName, OutputFormat format) {
        return resourceManager.getSymbolData(fileName, format);
    }

    @Override
    public void open(String fileName) {
        super.open(fileName);
        // super.open runs first, then a manager is made from the databaseFile field.
        resourceManager = new SVTilesResourceManager(databaseFile);
    }

    @Override
    public void close() {
        try {
            super.close();
        } finally {
            // The finally closes the manager even when super.close throws; the null check covers a
            // tileset whose manager was never built.
            if (resourceManager != null) {
                resourceManager.close();
            }
        }
    }
}
