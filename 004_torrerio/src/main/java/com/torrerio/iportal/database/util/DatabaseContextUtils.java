/*
 * Turns a data source connection pool description into a Properties set for a connection pool, and
 * adapts settings for file-based databases. The public conversion first normalizes the description
 * in place, filling defaults and rejecting a missing type or URL, then copies each field under the
 * key constants declared here. revisePoolWithFileDB is applied afterwards to a Properties set and
 * its description together; for SQLite it narrows the pool and rewrites the URL through
 * convertRelativePath. A separate helper builds a type-specific MyBatis mapper path by inserting
 * the type's folder before the file name.
 */
package com.torrerio.iportal.database.util;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DatabaseContextUtils {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.database.DatabaseContextResource");
    private static LocLogger logger = LogUtil.getLocLogger(DatabaseContextUtils.class, resourceManager);

    public final static String SQLITE_JDBC_PREFIX = "jdbc:sqlite:";

    public final static String USER_NAME = "username";

    public final static String PSW = "password";

    public final static String DRIVER_CLASS = "driverClass";

    public final static String JDBC_URL = "jdbcUrl";

    public final static String MAX_POOL_SIZE = "maxPoolSize";

    public final static String INITIAL_POOL_SIZE = "initialPoolSize";

    public final static String MIN_POOL_SIZE = "minPoolSize";

    public final static String MAX_IDLE_TIME = "maxIdleTime";

    public final static String MAX_WAIT = "maxWait";

    public final static String DEFAULT_MAX_POOL_SIZE = "30";

    public final static String DEFAULT_MIN_POOL_SIZE = "5";

    public final static String DEFAULT_MAX_IDLE_TIME = "0";

    public final static String DEFAULT_MAX_WAIT = "3000";

    /**
     * The argument is modified in place: normalization writes defaults back into its fields, so
     * the caller sees the filled values too.
     */
    public Properties convertDataSourceConnectionPoolInfoToProperties(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
        if (dataSourceConnectionPoolInfo == null) {
            throw new IllegalArgumentException();
        }
        // Normalizing must come first because Properties is a Hashtable and rejects null values,
        // so every field put below has to be non-null.
        this.normalizePoolInfo(dataSourceConnectionPoolInfo);
        Properties properties = new Properties();
        properties.put(this.USER_NAME, dataSourceConnectionPoolInfo.username);
        properties.put(this.PSW, dataSourceConnectionPoolInfo.password);
        properties.put(this.DRIVER_CLASS, dataSourceConnectionPoolInfo.dbType.getDriverClassName());
        properties.put(this.JDBC_URL, dataSourceConnectionPoolInfo.jdbcUrl);
        properties.put(this.MAX_POOL_SIZE, dataSourceConnectionPoolInfo.maxPoolSize);
        properties.put(this.INITIAL_POOL_SIZE, dataSourceConnectionPoolInfo.initialPoolSize);
        properties.put(this.MIN_POOL_SIZE, dataSourceConnectionPoolInfo.minPoolSize);
        properties.put(this.MAX_IDLE_TIME, dataSourceConnectionPoolInfo.maxIdleTime);
        properties.put(this.MAX_WAIT, dataSourceConnectionPoolInfo.maxWait);
        // The type is also stored under the literal key "databaseType" as the enum constant name,
        // beside the driver class derived from it.
        properties.put("databaseType", dataSourceConnectionPoolInfo.dbType.name());
        return properties;
    }

    /**
     * Fills or checks fields in a fixed order: credentials, type, URL, then sizes and timeouts. A
     * missing type or URL throws IllegalArgumentException; every other empty field gets a default
     * and a warning.
     */
    private void normalizePoolInfo(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.username)) {
            if (DataSourceConnectionPoolInfo.DataBaseType.SQLITE != dataSourceConnectionPoolInfo.dbType){
                logger.warn("DataSourceConnectionPoolInfo.username is null!");
            }
            // SQLite 的用户名密码可以为空, 不告警; 为空时统一置为空字符串
            dataSourceConnectionPoolInfo.username = "";
        }
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.password)) {
            if (DataSourceConnectionPoolInfo.DataBaseType.SQLITE != dataSourceConnectionPoolInfo.dbType) {
                logger.warn("DataSourceConnectionPoolInfo.password is null!");
            }
            dataSourceConnectionPoolInfo.password = "";
        }
        // The type is checked only after the credentials, so a null type still logs the non-SQLite
        // username and password warnings before the exception.
        if (dataSourceConnectionPoolInfo.dbType == null) {
            logger.warn("DataSourceConnectionPoolInfo.dbType is null!");
            throw new IllegalArgumentException("DataSourceConnectionPoolInfo.dbType must not be null!");
        } else{
            // driverClass is always overwritten from the type, so any value the caller set is
            // replaced.
            dataSourceConnectionPoolInfo.driverClass = dataSourceConnectionPoolInfo.dbType.getDriverClassName();
        }
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.jdbcUrl)) {
            logger.warn("DataSourceConnectionPoolInfo.jdbcUrl is null!");
            throw new IllegalArgumentException("DataSourceConnectionPoolInfo.jdbcUrl must not be null!");
        }
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxPoolSize)) {
            logger.warn("DataSourceConnectionPoolInfo.maxPoolSize is null! set default " + DEFAULT_MAX_POOL_SIZE);
            dataSourceConnectionPoolInfo.maxPoolSize = DEFAULT_MAX_POOL_SIZE;
        }
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.minPoolSize)) {
            logger.warn("DataSourceConnectionPoolInfo.minPoolSize is null! set default " + DEFAULT_MIN_POOL_SIZE);
            dataSourceConnectionPoolInfo.minPoolSize = DEFAULT_MIN_POOL_SIZE;
        }
        // This check relies on min and max already being defaulted above. Example: min "5", max
        // "30", initial "40" gives 40 > 30, so initial becomes "5"; an empty initial also becomes
        // "5". Any non-numeric size makes Integer.valueOf throw NumberFormatException here.
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.initialPoolSize)
            || Integer.valueOf(dataSourceConnectionPoolInfo.initialPoolSize) < Integer.valueOf(dataSourceConnectionPoolInfo.minPoolSize)
            || Integer.valueOf(dataSourceConnectionPoolInfo.initialPoolSize) > Integer.valueOf(dataSourceConnectionPoolInfo.maxPoolSize)) {
            logger.warn("DataSourceConnectionPoolInfo.initialPoolSize is illegal! set default " + dataSourceConnectionPoolInfo.minPoolSize);
            dataSourceConnectionPoolInfo.initialPoolSize = dataSourceConnectionPoolInfo.minPoolSize;
        }
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxIdleTime)) {
            logger.warn("DataSourceConnectionPoolInfo.maxIdleTime is null! set default " + DEFAULT_MAX_IDLE_TIME);
            dataSourceConnectionPoolInfo.maxIdleTime = DEFAULT_MAX_IDLE_TIME;
        }
        if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxWait)) {
            logger.warn("DataSourceConnectionPoolInfo.maxWait is null! set default " + DEFAULT_MAX_WAIT);
            dataSourceConnectionPoolInfo.maxWait = DEFAULT_MAX_WAIT;
        }
    }

    /**
     * 根据数据库的类型，获取对应的 mybatisMapperLocations 路径（在文件名前插入该类型的 mapper 目录）
     */
    public String getmybatisMapperLocationsByDatabaseType(String mybatisMapperLocations, DataSourceConnectionPoolInfo.DataBaseType dataBaseType){
        // Example: "mappers/Map.xml" with a type whose mapper folder is F yields
        // "mappers/F/Map.xml".
        if (StringUtils.isEmpty(mybatisMapperLocations) || dataBaseType == null) {
            throw new IllegalArgumentException();
        }
        String[] splitStr = splitMapperLocation(mybatisMapperLocations);
        StringBuffer sb = new StringBuffer(splitStr[0]);
        sb.append("/").append(dataBaseType.getMybatisMapperFolder());
        sb.append("/");
        sb.append(splitStr[1]);
        return sb.toString();
    }

    /**
     * 分割mapperlocation为目录和文件名两部分
     */
    private String[] splitMapperLocation(String mybatisMapperLocations) {
        String[] result = new String[2];
        if (StringUtils.isEmpty(mybatisMapperLocations)) {
            throw new IllegalArgumentException("mybatisMapperLocations must not be null!");
        }
        if (!StringUtils.endsWith(mybatisMapperLocations, ".xml")) {
            throw new IllegalArgumentException(mybatisMapperLocations + " must be a xml file!");
        }
        // substringBeforeLast returns the whole string when there is no "/", and
        // substringAfterLast then returns "". So "Map.xml" fails the file-name check, and
        // "/Map.xml" gives an empty directory and fails the check just below.
        result[0] = StringUtils.substringBeforeLast(mybatisMapperLocations, "/");
        if (StringUtils.isEmpty(result[0])) {
            throw new IllegalArgumentException(mybatisMapperLocations + " is illegal!");
        }
        result[1] = StringUtils.substringAfterLast(mybatisMapperLocations, "/");
        if (StringUtils.isEmpty(result[1])) {
            throw new IllegalArgumentException(mybatisMapperLocations + " is illegal!");
        }
        return result;
    }

    /**
     * 根据不同的文件数据库类型，调整数据库连接池信息
     */
    public void revisePoolWithFileDB(Properties properties, DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo){
        // Only SQLite is adjusted: the pool is forced to at most one connection with min and
        // initial 0, and the URL becomes absolute. Other types keep their values unchanged.
        if (properties == null || dataSourceConnectionPoolInfo == null || dataSourceConnectionPoolInfo.dbType == null) {
            throw new IllegalArgumentException();
        }
        // Each SQLite size is written to both the description and the Properties so the two stay
        // consistent.
        switch (dataSourceConnectionPoolInfo.dbType) {
            case SQLITE:
                dataSourceConnectionPoolInfo.maxPoolSize = "1";
                properties.put(MAX_POOL_SIZE, "1");
                dataSourceConnectionPoolInfo.minPoolSize = "0";
                properties.put(MIN_POOL_SIZE, "0");
                dataSourceConnectionPoolInfo.initialPoolSize = "0";
                properties.put(INITIAL_POOL_SIZE, "0");
                // Only the Properties entry gets the converted URL; the description's jdbcUrl
                // keeps its original value.
                properties.put(JDBC_URL, convertRelativePath(dataSourceConnectionPoolInfo.jdbcUrl));
                break;
            default:
                break;
        }
    }

    /**
     * 对于文件数据库，将路径转化为应用下的绝对路径，并确保其父目录存在
     */
    public String convertRelativePath(String connectionStr) {
        // Strings without the SQLite prefix are returned unchanged. Example:
        // "jdbc:sqlite:data/a.db" takes the path "data/a.db", resolves it through
        // Tool.getApplicationPath and returns "jdbc:sqlite:/" followed by that resolved path.
        int firstIndex = connectionStr.indexOf(SQLITE_JDBC_PREFIX);
        if (firstIndex != -1) {
            String dbPath = connectionStr.substring(firstIndex + SQLITE_JDBC_PREFIX.length());
            String realPath = Tool.getApplicationPath(dbPath);
            File dbFile = new File(realPath);
            // The parent directory is created ahead of time so the database file can be created at
            // that location on first connect.
            if(!dbFile.getParentFile().exists()){
                try {
                    FileUtils.forceMkdir(dbFile.getParentFile());
                } catch (IOException e) {
                    // A directory creation failure is rethrown unchecked, so callers do not have
                    // to declare IOException.
                    throw new IllegalStateException(e);
                }
            }
            connectionStr = SQLITE_JDBC_PREFIX + "/" + realPath;
        }
        return connectionStr;
    }
}
