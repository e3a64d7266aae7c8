/*
 * Reads and updates vector styles and symbol images kept in an SQLite resource file that sits next
 * to an svtiles file. A constructor derives the resource file path and calls init, which hands
 * that file to the shared DefaultVectorStyleUpdater, and the style and symbol methods first check
 * that init ran. Each read takes the updater's read lock for the file, gets a connection, and runs
 * one query. Its finally block closes the result set and statement, releases the connection and
 * unlocks, so the lock covers the whole query. Writes are passed on to the updater.
 */
package com.torrerio.services.tilesource.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.vectortile.DefaultVectorStyleUpdater;
import com.torrerio.services.components.vectortile.VectorStyleUpdater;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.VectorTileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.SQLiteConfig;

/**
 * svtiles vector style 和 字体等资源管理类
 */
public class SVTilesResourceManager {
    protected static final ResourceManager resource = new ResourceManager("resource/MbtilesTileSource");
    protected static final LocLogger LOGGER = LogUtil.getLocLogger(SVTilesResourceManager.class, resource);
    /**
     * Each statement takes its values as bound parameters in the order shown.
     */
    private static final String styleByLayerSql = "SELECT style FROM style WHERE layername=? AND type=?;";
    private static final String styleByTypeSql = "SELECT style FROM style WHERE type=?;";
    private static final String symbolSql = "SELECT symboldata FROM symbol WHERE id=? AND format=?;";
    private VectorStyleUpdater styleUpdater;
    private static final String styleTable = "style";
    static final String resourceSuffix = ".resource";
    /**
     * compareAndSet lets init run at most once per instance, and checkInitialized reads this flag.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private File resourceFile;

    /**
     * For example, "/data/city.svtiles" gives "/data/city.resource", and a name with no dot keeps
     * its whole name. If the file does not exist, resourceFile stays null and init never runs, so
     * later reads throw IllegalStateException.
     */
    SVTilesResourceManager(File svtilesFile) {
        if (svtilesFile.exists()) {
            String name = svtilesFile.getName();
            if (StringUtils.isNotBlank(name)) {
                String baseName = StringUtils.substringBeforeLast(name, ".");
                resourceFile = new File(svtilesFile.getParentFile(), baseName + resourceSuffix);
                init();
            }
        }
    }

    /**
     * Unlike the other constructor, this one does not check that anything exists before calling
     * init.
     */
    SVTilesResourceManager(File dir, String dbFileName) {
        String fileName = dbFileName + resourceSuffix;
        this.resourceFile = new File(dir, fileName);
        init();
    }

    private void init() {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }

        this.styleUpdater = DefaultVectorStyleUpdater.getInstance();
        this.styleUpdater.init(resourceFile);
    }

    /**
     * With the default updater, the connection comes from the updater for this file. Otherwise a
     * new read-only connection is opened, and releaseConn closes it.
     */
    public Connection getConn() {
        if (styleUpdater instanceof DefaultVectorStyleUpdater) {
            return ((DefaultVectorStyleUpdater) styleUpdater).getConn(resourceFile);
        } else {
            return openReadOnlyConnection(resourceFile);
        }
    }

    /**
     * Closes only connections this class opened itself; connections from the default updater are
     * left open for it to manage.
     */
    public void releaseConn(Connection conn) {
        if (conn == null) {
            return;
        }
        if (!(styleUpdater instanceof DefaultVectorStyleUpdater)) {
            SQLiteUtil.close(conn);
        }
    }

    private Connection openReadOnlyConnection(File file) {
        SQLiteConfig config = new SQLiteConfig();
        // Opens the database read-only with a page size of 32 KiB.
        config.setPageSize(32 * 1024);
        config.setReadOnly(true);
        return SQLiteUtil.getConnection(file.getAbsolutePath(), false, config);
    }

    /**
     * A null type defaults to cartoCSS. Only the first matching row is used, and any exception is
     * logged, so callers get a result whose style stays null when there is no match or an error.
     */
    public VectorStyleQueryResult getStyle(String layerName, VectorStyleType type) {
        checkInitialized();
        PreparedStatement statement = null;
        ResultSet rs = null;
        if (type == null) {
            type = VectorStyleType.cartoCSS;
        }
        VectorStyleQueryResult vectorStyleQueryResult = new VectorStyleQueryResult();
        vectorStyleQueryResult.type = type;
        Connection conn = null;
        try {
            styleUpdater.readLockLock(resourceFile);
            conn = getConn();
            statement = conn.prepareStatement(styleByLayerSql);
            statement.setString(1, layerName);
            statement.setString(2, type.name());
            rs = statement.executeQuery();
            if (rs.next()) {
                vectorStyleQueryResult.style = rs.getString("style");
            }
        } catch (Exception e) {
            // 查询异常不抛出
            LOGGER.error(e.getMessage());
        } finally {
            SQLiteUtil.closeQuietly(rs);
            SQLiteUtil.closeQuietly(statement);
            releaseConn(conn);
            styleUpdater.readLockUnlock(resourceFile);
        }
        return vectorStyleQueryResult;
    }

    public byte[] getSymbolData(VectorTileUtil.VectorStyleSymbolInfo updateParam) {
        return getSymbolData(VectorTileUtil.getVectorStyleSymbolInfoStr(updateParam), DefaultVectorStyleUpdater.getFormat(updateParam.resourceParameter));
    }

    /**
     * A null format is queried as PNG. The method returns null when no row matches or an
     * SQLException is logged.
     */
    public byte[] getSymbolData(String symbolId, OutputFormat format) {
        checkInitialized();
        PreparedStatement statement = null;
        ResultSet rs = null;
        byte[] symbolData = null;
        Connection conn = null;
        try {
            styleUpdater.readLockLock(resourceFile);
            conn = getConn();
            statement = conn.prepareStatement(symbolSql);
            statement.setString(1, symbolId);
            statement.setString(2, format == null ? OutputFormat.PNG.name() : format.name());
            rs = statement.executeQuery();
            if (rs.next()) {
                symbolData = rs.getBytes("symboldata");
            }
        } catch (SQLException e) {
            LOGGER.error(Tool.getExceptionMsg(resource.getMessage("MBTilesCache.update.failed"), e));
        } finally {
            SQLiteUtil.closeQuietly(rs);
            SQLiteUtil.closeQuietly(statement);
            releaseConn(conn);
            styleUpdater.readLockUnlock(resourceFile);
        }
        return symbolData;
    }


    public void close() {
        // Passes the file to the updater's close and does not check whether init ran.
        styleUpdater.close(resourceFile);
    }

    private void checkInitialized() {
        if (!initialized.get()) {
            throw new IllegalStateException("SVTilesResourceManager not inited!");
        }
    }

    /**
     * Returns an empty array when no row has this type. Any exception, including a null type, is
     * logged and the method returns null.
     */
    public VectorStyleQueryResult[] getAllVectorStyle(VectorStyleType type) {
        checkInitialized();
        PreparedStatement statement = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            styleUpdater.readLockLock(resourceFile);
            conn = getConn();
            statement = conn.prepareStatement(styleByTypeSql);
            statement.setString(1, type.name());
            rs = statement.executeQuery();
            List<VectorStyleQueryResult> results = Lists.newArrayList();
            while (rs.next()) {
                VectorStyleQueryResult vectorStyleQueryResult = new VectorStyleQueryResult();
                vectorStyleQueryResult.style = rs.getString("style");
                vectorStyleQueryResult.type = type;
                results.add(vectorStyleQueryResult);
            }
            return results.toArray(new VectorStyleQueryResult[results.size()]);
        } catch (Exception e) {
            // 查询异常不抛出
            LOGGER.error(e.getMessage());
        } finally {
            SQLiteUtil.closeQuietly(rs);
            SQLiteUtil.closeQuietly(statement);
            releaseConn(conn);
            styleUpdater.readLockUnlock(resourceFile);
        }
        return null;
    }

    public void updateVectorStyle(String layerName, VectorStyleType type, String vectorStyle) {
        checkInitialized();
        // A false result from the updater becomes an IllegalArgumentException instead of being
        // returned.
        if (!styleUpdater.updateVectorStyle(resourceFile, layerName, type, vectorStyle)) {
            throw new IllegalArgumentException("update vector style failed!");
        }
    }

    public boolean updateSymbolData(VectorTileUtil.VectorStyleSymbolInfo updateParam, byte[] symbolData) {
        checkInitialized();
        // Unlike updateVectorStyle, a failure is returned as false instead of being thrown.
        return styleUpdater.updateSymbolData(resourceFile, updateParam, symbolData);
    }
}
