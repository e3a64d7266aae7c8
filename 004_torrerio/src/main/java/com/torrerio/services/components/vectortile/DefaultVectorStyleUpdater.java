/*
 * Writes vector style text and symbol images into SQLite database files, keeping one cached
 * connection per file. init must run first for a file: it opens the connection and creates the
 * style and symbol tables with unique indexes, and the update methods return false when no
 * connection is cached. init, every write and close take that file's write lock. Readers elsewhere
 * take the read lock through readLockLock and readLockUnlock, so their reads and these writes on
 * one file never overlap. A single shared instance is reached through getInstance and can be
 * swapped with setInstance.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.VectorTileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.cal10n.LocLogger;
import org.sqlite.SQLiteConfig;

public class DefaultVectorStyleUpdater implements VectorStyleUpdater {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.util.SqlLiteResource");
    private static final LocLogger logger           = LogUtil.getLocLogger(DefaultVectorStyleUpdater.class, resourceManager);
    /**
     * Process-wide instance; setInstance replaces it for all later getInstance callers.
     */
    private static VectorStyleUpdater instance = new DefaultVectorStyleUpdater();

    public static final String STYLE_STR = "style";
    private static final String CREATE_STYLE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + STYLE_STR + " (layername text, type text, style text);";
    /**
     * The unique index on layername and type is what makes INSERT OR REPLACE overwrite an existing
     * style instead of adding a row.
     */
    private static final String CREATE_STYLE_INDEX =
            "CREATE UNIQUE INDEX IF NOT EXISTS style_index on style(layername,type);";
    private static final String CREATE_SYMBOL_TABLE =
            "CREATE TABLE IF NOT EXISTS symbol (id text, format text, symboldata blob);";
    /**
     * Likewise, symbols are unique per id and format, so a repeated insert replaces the stored
     * data.
     */
    private static final String CREATE_SYMBOL_INDEX =
            "CREATE UNIQUE INDEX IF NOT EXISTS symbol_idx  ON symbol (id,format);";
    private static final String INSERT_STYLE =
            "INSERT OR REPLACE INTO style (layername, type, style) VALUES (?,?,?);";
    private static final String INSERT_SYMBOL =
            "INSERT OR REPLACE INTO symbol (id, format, symboldata) VALUES (?,?,?);";


    /**
     * 每个数据库文件对应一把读写锁。
     */
    private ConcurrentMap<File, ReentrantReadWriteLock> fileLocks = Maps.newConcurrentMap();

    /**
     * Synchronized for single calls only; check-then-put sequences on it rely on the per-file
     * write lock.
     */
    private Map<File, Connection> connections = Collections.synchronizedMap(Maps.<File, Connection>newHashMap());

    private DefaultVectorStyleUpdater() {

    }

    /**
     * Returns null for a file that was never initialized or has been closed.
     */
    public Connection getConn(File dbFile) {
        return connections.get(dbFile);
    }

    @Override
    public boolean init(File dbFile) {

        // A null file is rejected before any lock is created for it.
        if (dbFile == null) {
            return false;
        }
        Connection conn;
        ReentrantReadWriteLock fileLock = getLock(dbFile);
        try {
            // Held across opening and table creation, so two callers cannot both open a connection
            // for the same file.
            fileLock.writeLock().lock();
            conn = openConnection(dbFile);
            createTablesIfAbsent(conn);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            logger.debug(ex.getMessage(), ex);
            return false;
        } finally {
            fileLock.writeLock().unlock();
        }
        return true;
    }

    private void createTablesIfAbsent(Connection conn) {
        // Table and index are created together, and only when the table is missing; an existing
        // table is left as it is.
        if (!SQLiteUtil.isTableExisted(conn, STYLE_STR)) {
            SQLiteUtil.executeUpdate(conn, CREATE_STYLE_TABLE);
            SQLiteUtil.executeUpdate(conn, CREATE_STYLE_INDEX);
        }
        if (!SQLiteUtil.isTableExisted(conn, "symbol")) {
            SQLiteUtil.executeUpdate(conn, CREATE_SYMBOL_TABLE);
            SQLiteUtil.executeUpdate(conn, CREATE_SYMBOL_INDEX);
        }
    }

    private Connection openConnection(File dbFile) {
        // Called under the file's write lock, so this check and put do not race for the same file.
        if (!connections.containsKey(dbFile)) {
            connections.put(dbFile, createSqliteConnection(dbFile));
        }
        return connections.get(dbFile);
    }

    private ReentrantReadWriteLock getLock(File file) {
        // putIfAbsent decides the winner when two threads miss at once, and the final get returns
        // that single lock to both.
        if (!fileLocks.containsKey(file)) {
            fileLocks.putIfAbsent(file, new ReentrantReadWriteLock());
        }
        return fileLocks.get(file);
    }

    @Override
    public boolean updateVectorStyle(File dbFile, String layerName, VectorStyleType type, String style) {

        Connection conn = getConn(dbFile);
        if (conn == null) {
            return false;
        }
        PreparedStatement prepareStatement = null;
        ReentrantReadWriteLock fileLock = getLock(dbFile);
        // A null style type is stored as cartoCSS.
        if (type == null) {
            type = VectorStyleType.cartoCSS;
        }
        try {
            fileLock.writeLock().lock();
            prepareStatement = conn.prepareStatement(INSERT_STYLE);
            prepareStatement.setString(1, layerName);
            prepareStatement.setString(2, type.name());
            prepareStatement.setString(3, style);
            // Because of the unique index, a second call for the same layer and type replaces the
            // earlier style; the write is committed before the lock is released.
            prepareStatement.execute();
            conn.commit();
            return true;
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage("EXECUTE_UPDATE_FAILED"), e));
            return false;
        } finally {
            SQLiteUtil.closeQuietly(prepareStatement);
            fileLock.writeLock().unlock();
        }
    }

    @Override
    public boolean updateSymbolData(File dbFile, VectorTileUtil.VectorStyleSymbolInfo symbolInfo, byte[] symbolData) {
        Connection conn = getConn(dbFile);
        if (conn == null) {
            return false;
        }
        // Missing symbol info or data returns false without touching the database; a missing
        // resource parameter or type is handled the same way below.
        if (null == symbolInfo || null == symbolData) {
            return false;
        }
        ResourceParameter resourceType = symbolInfo.resourceParameter;
        if (resourceType == null || resourceType.type == null) {
            return false;
        }
        PreparedStatement prepareStatement = null;
        ReentrantReadWriteLock fileLock = getLock(dbFile);
        try {
            fileLock.writeLock().lock();
            // The symbol key is the string form of the symbol info plus the output format, so one
            // symbol can be stored once per format.
            String format = getFormat(resourceType).name();
            prepareStatement = conn.prepareStatement(INSERT_SYMBOL);
            prepareStatement.setString(1, VectorTileUtil.getVectorStyleSymbolInfoStr(symbolInfo));
            prepareStatement.setString(2, format);
            prepareStatement.setBytes(3, symbolData);
            prepareStatement.execute();
            conn.commit();
            return true;
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage("EXECUTE_UPDATE_FAILED"), e));
            return false;
        } finally {
            SQLiteUtil.closeQuietly(prepareStatement);
            fileLock.writeLock().unlock();
        }
    }

    @Override
    public boolean close(File dbFile) {
        ReentrantReadWriteLock fileLock = getLock(dbFile);
        try {
            fileLock.writeLock().lock();
            // Removing the connection makes later updates for this file return false until init
            // runs again.
            SQLiteUtil.close(connections.get(dbFile));
            connections.remove(dbFile);
            // The lock is kept, so waiting threads and later callers share the same lock.
        } finally {
            fileLock.writeLock().unlock();
        }
        // Returns true even if no connection was open.
        return true;
    }

    private Connection createSqliteConnection(File dbFile) {
        SQLiteConfig config = new SQLiteConfig();
        // Uses 32768-byte pages and opens the file writable.
        config.setPageSize(32768);
        config.setReadOnly(false);
        return SQLiteUtil.getConnection(dbFile.getAbsolutePath(), false, config);
    }

    public static OutputFormat getFormat(ResourceParameter symbolInfo) {
        OutputFormat format = OutputFormat.PNG;
        // Uses PNG unless an explicit format other than DEFAULT is set.
        if (symbolInfo.outputOption != null && symbolInfo.outputOption.format != null
                && symbolInfo.outputOption.format != OutputFormat.DEFAULT) {
            format = symbolInfo.outputOption.format;
        }
        return format;
    }

    public static VectorStyleUpdater getInstance() {
        return instance;
    }

    public static void setInstance(VectorStyleUpdater instance) {
        DefaultVectorStyleUpdater.instance = instance;
    }

    @Override
    public void readLockLock(File file) {
        // Lets readers outside this class block while a write holds the file's write lock; each
        // call must be matched by readLockUnlock on the same thread.
        getLock(file).readLock().lock();
    }

    @Override
    public void readLockUnlock(File file) {
        getLock(file).readLock().unlock();
    }
}
