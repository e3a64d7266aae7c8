/*
 * Stores and serves image tiles in a GeoPackage SQLite file through GeoTools, translating caller
 * resolutions into integer zoom levels. The package-private constructor builds the file name from
 * the sanitized map name, EPSG code, tile size, format and transparency flag, then passes the file
 * to the inherited init with the create flag set. The zoomResolutions table is the shared state.
 * clearByBounds fills it with 21 halving resolutions, and createTables, writeTilesToDB, tileExists
 * and getTile all look levels up in it through findZoomLevel. getMetaDataFormDB rebuilds metadata
 * from the first tile table and reads format and transparency back out of the file name, so the
 * naming in the constructor and parseTileFormat must stay in step.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.TileTool;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.geopkg.Entry;
import org.geotools.geopkg.GeoPackage;
import org.geotools.geopkg.Tile;
import org.geotools.geopkg.TileEntry;
import org.geotools.geopkg.TileMatrix;
import org.geotools.geopkg.TileReader;
import org.geotools.referencing.CRS;
import org.geotools.sql.SqlUtil;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.slf4j.cal10n.LocLogger;

/**
 * GeoPackage 瓦片集
 */
public class GeoPackageTileset extends SQLiteTileset<ImageMetaData, ImageTileInfo> implements ImageTileset {

    private final static LocLogger logger = LogUtil.getLocLogger(GeoPackageTileset.class, resource);


    /**
     * Set in openDB; every tile read, table lookup and file-path call goes through it.
     */
    private GeoPackage geoPackage;

    /**
     * 分辩率，也即zoom level 到分辩率的映射
     */
    private double[] zoomResolutions = ArrayUtils.EMPTY_DOUBLE_ARRAY;

    /**
     * Sanitized map name, used both as the GeoPackage tile table name and as the file name prefix;
     * getMetaDataFormDB resets it from the stored table name.
     */
    private String tableName;


    public GeoPackageTileset() {
    }

    // new tileset
    GeoPackageTileset(ImageMetaData pMetaData, File tilesetDir) {
        super(pMetaData, tilesetDir);
        // Sanitizing first keeps the file name and the table name identical, e.g. "World Map-1"
        // becomes "WorldMap1".
        tableName = sanitizeTableName(pMetaData.mapName);
        // Example: table "WorldMap1", EPSG 3857, 256x256 tiles, format PNG, transparent gives
        // "WorldMap1_3857_256X256_PNG_T.gpkg"; parseTileFormat and the "_T" check read these parts
        // back.
        String fileName = String.format("%s_%d_%dX%d_%s%s.%s", tableName, pMetaData.prjCoordSys.epsgCode, pMetaData.tileWidth,
                pMetaData.tileHeight, pMetaData.tileFormat.name(), pMetaData.transparent ? "_T" : "", "gpkg");
        databaseFile = new File(tilesetDir, fileName);
        init(databaseFile, true, pMetaData);
    }

    @Override
    protected void openDB(File databaseFile) {
        try {
            // An IOException is only logged, which leaves geoPackage null.
            geoPackage = new GeoPackage(databaseFile);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }

    }

    // 根据范围计算等级到分辨率的映射
    private double[] clearByBounds(Rectangle2D bbox) {
        // 根据bbox 计算宽与高
        double width = metaData.bounds.width();
        double height = metaData.bounds.height(); 
        // The CRS envelope, when known, replaces the data bounds, so levels are fixed by the
        // coordinate system rather than by the data's extent.
        if (bbox != null) {
            width = Math.abs(bbox.getRight() - bbox.getLeft());
            height = Math.abs(bbox.getTop() - bbox.getBottom());
        }

        double[] resolutions = new double[21]; //无论数据有多大，都初始化21个等级
        for (int i = 0; i < resolutions.length; i++) {
            // Uses the longer side over tileWidth only, halving per level: for a 5120 by 2560
            // extent and 256-pixel tiles, levels 0, 1 and 2 get 20, 10 and 5.
            resolutions[i] = (Math.max(width, height) / metaData.tileWidth) / Math.pow(2, i);
        }
        return resolutions;
    }

    @Override
    protected void createTables() throws SQLException {
        // 初始化 geoPackage
         try {
             // Lets GeoTools set up the GeoPackage core tables before a tile table is registered.
             geoPackage.init();
             // May be null for an EPSG code without a known envelope; both the level table and the
             // matrix sizes then fall back.
             Rectangle2D bbox = CoordinateConversionTool.getEnvelope(metaData.prjCoordSys.epsgCode);
             // Must be filled before the loop below, since findZoomLevel scans this array.
             zoomResolutions = clearByBounds(bbox);
             // 1.2 构造 tileEntry
             TileEntry tileEntry = new TileEntry();
             Rectangle2D bounds = metaData.bounds;
             // The entry's extent is the data bounds, not the CRS envelope, with the CRS parsed
             // from the WKT of the metadata's coordinate system.
             tileEntry.setBounds(new ReferencedEnvelope(bounds.getLeft(), bounds.getRight(), bounds.getBottom(),
                     bounds.getTop(), CRS.parseWKT(PrjCoordSysConversionTool.toWKT(metaData.prjCoordSys))));
             tileEntry.setDataType(Entry.DataType.Tile);
             tileEntry.setLastChange(new Date());
             tileEntry.setSrid(metaData.prjCoordSys.epsgCode);
             tileEntry.setTableName(tableName);
             // 1.3 构造 TileMatrix
             for (int i = 0; i < metaData.resolutions.length; i++) {
                 // 根据等级计算出分辨率对应的zoom level
                 // 1.3.1 计算 zoomlevel
                 int zoomLevel = findZoomLevel(metaData.resolutions[i]);
                 // A configured resolution that matches none of the 21 levels gets no matrix, and
                 // writeTilesToDB later skips its tiles as well.
                 if (zoomLevel >= 0) {   //查不到的等级无效
                     // The stored pixel size is the canonical level value rather than the caller's
                     // resolution, so getMetaDataFormDB later reads these values back.
                     double xpixelSize = zoomResolutions[zoomLevel];      
                     TileMatrix tileMatrix = new TileMatrix();    //此处 matrixwidth与 matrixHeight是geopackage规范要求的
                     tileMatrix.setTileHeight(metaData.tileHeight);
                     tileMatrix.setTileWidth(metaData.tileWidth);
                     tileMatrix.setXPixelSize(xpixelSize);
                     tileMatrix.setYPixelSize(xpixelSize);
                     tileMatrix.setZoomLevel(zoomLevel);
                     // 这个是对瓦片集全球范围瓦片矩阵的大小的计算，不是数据范围矩阵大小
                     if (bbox != null) {
                         // Matrix size covers the whole CRS envelope: a 5120 by 2560 envelope with
                         // 256-pixel tiles at pixel size 10 gives width ceil(2) = 2 and height
                         // ceil(1) = 1; with no envelope both stay unset.
                         tileMatrix.setMatrixHeight((int) Math.ceil((bbox.height() / metaData.tileHeight / xpixelSize)));
                         tileMatrix.setMatrixWidth((int) Math.ceil((bbox.width() / metaData.tileWidth / xpixelSize)));
                     }
                     tileEntry.getTileMatricies().add(tileMatrix);
                 }
            }
             geoPackage.create(tileEntry);
        } catch (MismatchedDimensionException e) {
            logger.error(e.getMessage());
        } catch (FactoryException e) {
            logger.error(e.getMessage());
        } catch (IOException e) {
            logger.error(e.getMessage());
        }


        // 为瓦片表建立唯一索引
         Connection connection = null;
         try {
             // A plain JDBC connection on the same file, separate from the GeoPackage object.
             connection = takeTask();
             // The unique key on (zoom_level, tile_column, tile_row) makes INSERT OR REPLACE in
             // writeTilesToDB overwrite a tile instead of adding a duplicate.
             SQLiteUtil.executeUpdate(connection, String.format(
                     "create UNIQUE INDEX IF NOT EXISTS map_index on %s(zoom_level,tile_column,tile_row)", tableName));
         } finally {
             SQLiteUtil.close(connection);
         }
    }

    @Override
    protected void updateMedataDataToDB(ImageMetaData metaData) {
    }

    @Override
    public void close() {
        // The inherited resources are released before the GeoPackage handle.
        super.close();
        geoPackage.close();
    }

    public void deleteAll() {
    }

    @Override
    protected void writeTilesToDB(List<ImageTileInfo> tiles) throws SQLException {
        // TODO 切片更新的功能暂不支持跳开相同的tile部分
        Connection connection = null;
        try {
            connection = takeTask();
            // Without the tile table the batch is dropped; the finally block still closes the
            // connection.
            TileEntry entry = geoPackage.tile(tableName);
            if (entry == null) {
                return;
            }

            for (ImageTileInfo imageTileInfo : tiles) {
                // Tiles whose resolution maps to no level are skipped without error.
                int zoom_level = findZoomLevel(imageTileInfo.resolution);
                if (zoom_level < 0) {
                    continue;
                }
                double xPixSize = zoomResolutions[zoom_level];
                // Only non-negative indices inside the envelope matrix, computed with the same
                // ceil formula as createTables, are written; without an envelope the upper bound
                // is unlimited, and tiles outside the range are dropped silently.
                if (imageTileInfo.x >= 0 && imageTileInfo.y >= 0) {
                    Rectangle2D bounds = CoordinateConversionTool.getEnvelope(metaData.prjCoordSys.epsgCode);
                    int yMax = bounds == null ? Integer.MAX_VALUE : (int) Math.ceil(bounds.height() / metaData.tileHeight / xPixSize);
                    int xMax = bounds == null ? Integer.MAX_VALUE : (int) Math.ceil(bounds.width() / metaData.tileWidth / xPixSize);

                    if (imageTileInfo.x < xMax && imageTileInfo.y < yMax) {
                        // 在table_name表中插入或替换
                        Tile tile = new Tile();
                        tile.setZoom(zoom_level);
                        tile.setColumn((int) (imageTileInfo.x));
                        tile.setRow((int) (imageTileInfo.y));
                        byte[] byteTile = imageTileInfo.tileData;
                        // Tiles that MBTilesUtil.isDistributedPureImage flags are converted with
                        // transformPureImageToCommonImageData before they are stored.
                        if (MBTilesUtil.isDistributedPureImage(byteTile)) {
                            byteTile = MBTilesUtil.transformPureImageToCommonImageData(byteTile);
                        }   
                        tile.setData(byteTile);
                        // Parameters are bound in placeholder order: zoom, column, row, data.
                        PreparedStatement statement = SqlUtil
                                .prepare(connection,
                                        String.format(
                                                "INSERT OR REPLACE INTO %s (zoom_level, tile_column, tile_row, tile_data) VALUES (?,?,?,?)",
                                                entry.getTableName())).set(tile.getZoom()).set(tile.getColumn()).set(tile.getRow()).set(tile.getData())
                                        .log(Level.FINE).statement();
                        try {
                            statement.execute();
                        } finally {
                            // Each tile gets its own statement, closed before the next tile.
                            SQLiteUtil.close(statement);
                        }
                    }
                }
            }
            // One commit covers the whole batch, after all tiles are executed.
            connection.commit();
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            SQLiteUtil.close(connection);
        }

    }

    @Override
    protected void updateTables() {
    }

    @Override
    protected ImageMetaData getMetaDataFormDB() {
        // 只查找第一张表中数据
        TileEntry tile;
        try {
            // Only the first tile table is read; with none, null is returned.
            List<TileEntry> tiles = geoPackage.tiles();
            if (tiles.size() == 0) {
                return null;
            }
            tile = tiles.get(0);
        } catch (IOException e) {
            logger.error(e.getMessage());
            return null;
        }
        // 要获取srs_id,bounds,dataBounds
        int epsgCode = tile.getSrid();
        ImageMetaData imageMetaData = new ImageMetaData();
        imageMetaData.mapName = tile.getTableName();
        ReferencedEnvelope bbox = tile.getBounds();
        imageMetaData.bounds = new Rectangle2D(bbox.getMinX(), bbox.getMinY(), bbox.getMaxX(), bbox.getMaxY());
        // The origin is the top-left corner: min X with max Y.
        Point2D originPoint = new Point2D(bbox.getMinX(), bbox.getMaxY());
        imageMetaData.originalPoint = originPoint;
        imageMetaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
        // 根据tile_matrix 获取分辩率与等级
        List<TileMatrix> tileMatricies = tile.getTileMatricies();
        List<Double> resolutions = new ArrayList<Double>();
        // Resolutions follow the order of the stored matrices, one per matrix.
        for (TileMatrix tileMatrix : tileMatricies) {
            resolutions.add(tileMatrix.getXPixelSize());
        }
        imageMetaData.resolutions = ArrayUtils.toPrimitive(resolutions.toArray(new Double[resolutions.size()]));
        imageMetaData.scaleDenominators = convertToScaleDenominators(imageMetaData.resolutions, imageMetaData.prjCoordSys.coordUnit);
        // Tile size comes from the first matrix, so the table must hold at least one.
        imageMetaData.tileHeight = tileMatricies.get(0).getTileHeight();
        imageMetaData.tileWidth = tileMatricies.get(0).getTileWidth();
        File file = geoPackage.getFile();
        String name = file.getName();
        // Format and transparency are not stored in the database and are recovered from the file
        // name.
        imageMetaData.tileFormat = parseTileFormat(name);
        imageMetaData.transparent = name.contains("_T");
        // metaData must be assigned before clearByBounds, which falls back to metaData.bounds when
        // no envelope exists for the EPSG code.
        this.metaData = imageMetaData;
        zoomResolutions = clearByBounds(CoordinateConversionTool.getEnvelope(epsgCode));
        tableName = sanitizeTableName(imageMetaData.mapName); 
        return imageMetaData;
    }

    @Override
    protected void clearByTileRange(double resolution, long left, long top, long right, long bottom) throws SQLException {
    }

    @Override
    protected boolean tileExists(double resolution, long xIndex, long yIndex) {
        // 根据分辩率获取等级
        int zoomLevel = findZoomLevel(resolution);
        if (zoomLevel < 0) {
            return false;
        }
        TileReader tileReader = null;
        try {
            TileEntry entry = geoPackage.tile(tableName);
            if (entry == null)
                return false;
            // The reader is bounded to one zoom, column and row, so hasNext is true only when that
            // exact tile is stored; long indices are narrowed to int.
            tileReader = geoPackage.reader(entry, zoomLevel, zoomLevel, Long.valueOf(xIndex).intValue(), Long.valueOf(xIndex).intValue(),
                    Long.valueOf(yIndex).intValue(), Long.valueOf(yIndex).intValue());
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        if (tileReader == null) {
            return false;
        }
        boolean exists = tileReader.hasNext();
        IOUtils.closeQuietly(tileReader);
        return exists;
    }

    @Override
    protected ImageTileInfo getTile(com.torrerio.services.tilesource.Tile tile) throws SQLException {
        int zoomLevel = findZoomLevel(tile.resolution);
        // 暂时不提供瓦片插值功能
        byte[] tileData = null;
        TileReader tileReader = null;
        try {
            TileEntry entry = geoPackage.tile(tableName);
            if (entry != null) {
                tileReader = geoPackage.reader(entry, zoomLevel, zoomLevel, Long.valueOf(tile.x).intValue(), Long.valueOf(tile.x).intValue(),
                        Long.valueOf(tile.y).intValue(), Long.valueOf(tile.y).intValue());
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        // A missing table or read error yields a blank image of the configured tile size instead
        // of an exception.
        if (tileReader == null) {
            byte[] blankImageByte = TileTool.getBlankImageByte(null, metaData.tileWidth, metaData.tileHeight, metaData.transparent);
            return new ImageTileInfo(tile, blankImageByte);
        }
        // Only the first matching tile is used.
        if (tileReader.hasNext()) {
            Tile nextTile = tileReader.next();
            tileData = nextTile.getData();
        }
        IOUtils.closeQuietly(tileReader); //提前关闭操作，防止占用
        // A tile with no or empty data is also served as a blank image.
        if (ArrayUtils.isEmpty(tileData)) {
            tileData = TileTool.getBlankImageByte(null, metaData.tileWidth, metaData.tileHeight, metaData.transparent);
        }
        return new ImageTileInfo(tile, tileData);
    }

    @Override
    protected String getDeleteTileSQL() {
        return null;
    }

    @Override
    public String getName() {
        return "geoPackage_tileset_" + metaData.getTilesetId();
    }

    @Override
    public String getDatabaseFilePath() {
        return geoPackage.getFile().getAbsolutePath();
    }

    /**
     * 根据{@code resolution} 返回等级映射中的等级，找不到时返回 -1
     */
    private int findZoomLevel(double resolution) {
        // 在容差范围内比较分辩率
        int level = -1;
        // Linear scan; the first level within tolerance wins, and -1 means no match.
        for (int i = 0; i < zoomResolutions.length; i++) {
            // Scales with the resolution's magnitude: for 10, log10 truncates to 1, giving 10^9
            // and a threshold of 2e-9; for 150000 it gives 10^5 and 2e-5.
            double tolerance = Math.pow(10.0, 11 + -(int) Math.log10(resolution) - 1);
            // Both values are normalized through MBTilesUtil.getResolutionString and parsed back
            // before subtracting, so formatting noise does not affect the comparison.
            double difference = Double.parseDouble(MBTilesUtil.getResolutionString(zoomResolutions[i])) - Double.parseDouble(MBTilesUtil.getResolutionString(resolution));
            // The three branches together accept |difference| < 2/tolerance or exact equality.
            if (difference > 0) {
                if (difference < (2 / tolerance)) {
                    level = i; 
                    break;
                } 
            } else if (difference < 0) {
                if (-difference < 2 / tolerance) {
                    level = i; 
                    break;
                } 
            }else {
                level = i;      //相等就直接返回索引
                break;
            }
        }
        return level;
    }
    
  /**
   *  是 TileTool#resolutionToScale 的 辅助方法
   */
    private double[] convertToScaleDenominators(double[] resolutions, Unit unit){
        double[] scales = new double[resolutions.length];
        for (int i = 0 ; i < resolutions.length; i++){
            // Each entry is the reciprocal of the scale from TileTool.resolutionToScale at 96 DPI
            // in the coordinate system's unit.
            scales[i]  = 1/TileTool.resolutionToScale(resolutions[i], 96, unit);
        }
        return scales;
    }

    /**
     * 跟databaseFile 使用相同的命名规则
     * <p>
     * 默认去除"\\+\\@\\%\\*\\#\\-\\s"这几种不规则命名字段
     */
    private String sanitizeTableName(String tableName) {
        // Strips +, @, %, *, #, - and whitespace, so "a b+c" becomes "abc".
        return tableName.replaceAll("[\\+\\@\\%\\*\\#\\-\\s]", "");
    }
    
    private Connection takeTask() {
        // Opens a new connection on every call, so each caller must close it, as the finally
        // blocks do.
        return SQLiteUtil.getConnection(geoPackage.getFile().getAbsolutePath(), false, false);
    }
    
    private OutputFormat parseTileFormat(String nameOfDb) {
        // Plain substring checks, with WEBP tested first and PNG the default for any other name.
        if (nameOfDb.contains("WEBP")) {
            return OutputFormat.WEBP;
        }
        
        if (nameOfDb.contains("_JPG_") || nameOfDb.contains("_JPEG_")) {
            return OutputFormat.JPG;
        }
        
        return OutputFormat.PNG;
    }

}
