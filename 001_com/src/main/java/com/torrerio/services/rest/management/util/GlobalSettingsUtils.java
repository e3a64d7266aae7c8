/*
 * Normalises a ServiceStorageInfo in place by database type and fills in connection-pool defaults
 * before the object is used. formatServiceStorageInfo upper-cases table names for ORACLE and
 * lower-cases table and schema names for POSTGRESQL. It then passes connInfo to
 * checkNullAndSetDefault and, when asked, requests a SqlSession from DatabaseContextManager to
 * prove the database is reachable. Other types come back untouched, skipping both the defaults and
 * the connection test. Failures surface as IllegalArgumentException for a missing dbType or
 * jdbcUrl, or as an HTTP 400 HttpException when no session is obtained.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.common.DatabaseContextManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.resource.DatasourceConnectionResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.rest.HttpException;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * 管理相关的工具类
 */
public class GlobalSettingsUtils {

    /**
     * Supplies the localised text of the 400 response thrown when no database session can be
     * obtained.
     */
    private static final ResourceManager datasourceConnectionResourceManager   = new ResourceManager(
            "resource.datasourceConnection");

    /**
     * 对{@link ServiceStorageInfo}中的字段进行格式化
     * <p>
     * ORACLE：
     * <ul>
     * <li>{@link ServiceStorageInfo#tableName}的字符都转换为大写字母</li>
     * <li>{@link ServiceStorageInfo#metaTableName}的字符都转换为大写字母</li>
     * </ul>
     * <p>
     * PostgreSQL：
     * <ul>
     * <li>{@link ServiceStorageInfo#tableName}的字符都转换为小写字母</li>
     * <li>{@link ServiceStorageInfo#metaTableName}的字符都转换为小写字母</li>
     * <li>{@link ServiceStorageInfo#schemaName}的字符都转换为小写字母</li>
     * </ul>
     * 字段格式化完后，如果{@link ServiceStorageInfo#connInfo}不为null，则
     * 对其进行空判断，如果某些字段为null，则设置默认值
     *
     * @param stInfo
     *            待格式化的对象
     * @return 格式化后的对象
     */
    public static ServiceStorageInfo formatServiceStorageInfo(ServiceStorageInfo stInfo) {
        // Delegates with checkDBConnected set to true, so this overload always runs the live
        // connection test for ORACLE and POSTGRESQL.
        return formatServiceStorageInfo(stInfo, true);
    }

    /**
     * 对{@link ServiceStorageInfo}中的字段进行格式化
     * <p>
     * ORACLE：
     * <ul>
     * <li>{@link ServiceStorageInfo#tableName}的字符都转换为大写字母</li>
     * <li>{@link ServiceStorageInfo#metaTableName}的字符都转换为大写字母</li>
     * </ul>
     * <p>
     * PostgreSQL：
     * <ul>
     * <li>{@link ServiceStorageInfo#tableName}的字符都转换为小写字母</li>
     * <li>{@link ServiceStorageInfo#metaTableName}的字符都转换为小写字母</li>
     * <li>{@link ServiceStorageInfo#schemaName}的字符都转换为小写字母</li>
     * </ul>
     * 字段格式化完后，如果{@link ServiceStorageInfo#connInfo}不为null，则
     * 对其进行空判断，如果某些字段为null，则设置默认值
     *
     * @param stInfo
     *            待格式化的对象
     * @param checkDBConnected
     *            是否需要检测是否能连接数据库
     * @return 格式化后的对象
     */
    public static ServiceStorageInfo formatServiceStorageInfo(ServiceStorageInfo stInfo, boolean checkDBConnected) {
        // Null input is handed straight back, so callers must handle a null result.
        if (stInfo == null) {
            return null;
        }
        // The type decides both the case conversion and whether the later steps run; switching on
        // a null type throws NullPointerException.
        switch (stInfo.type) {
        case ORACLE:
            // Blank names (null, empty or whitespace) are kept as they are, so toUpperCase is
            // never called on null; e.g. "roads" becomes "ROADS".
            stInfo.tableName = StringUtils.isBlank(stInfo.tableName) ? stInfo.tableName : stInfo.tableName
                    .toUpperCase();
            stInfo.metaTableName = StringUtils.isBlank(stInfo.metaTableName) ? stInfo.metaTableName : stInfo.metaTableName
                    .toUpperCase();
            break;
        case POSTGRESQL:
            stInfo.tableName = StringUtils.isBlank(stInfo.tableName) ? stInfo.tableName : stInfo.tableName
                    .toLowerCase();
            stInfo.metaTableName = StringUtils.isBlank(stInfo.metaTableName) ? stInfo.metaTableName : stInfo.metaTableName
                    .toLowerCase();
            // Only the PostgreSQL branch changes schemaName; the Oracle branch leaves it as given.
            stInfo.schemaName = StringUtils.isBlank(stInfo.schemaName) ? stInfo.schemaName : stInfo.schemaName
                    .toLowerCase();
            break;
        default:
            // Returning here skips the connInfo defaults and the connection test, even when
            // checkDBConnected is true.
            return stInfo;
        }
        // 需要对数据库连接信息作空判断
        if (stInfo.connInfo != null) {
            // Done before the connection test, so getSqlSession receives stInfo with its pool
            // values already filled in.
            stInfo.connInfo = checkNullAndSetDefault(stInfo.connInfo);
        }
        // 测试当前数据库状态
        if (checkDBConnected
                && DatabaseContextManager.getInstance().getSqlSession(stInfo) == null) {
            // A null session is taken as a failed connection and reported as 400 Bad Request with
            // a message that takes no arguments.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, datasourceConnectionResourceManager.getMessage(
                    DatasourceConnectionResource.DATABASE_CONNECTION_FAIL,
                    new Object[] {}));
        }
        return stInfo;
    }

    /*
     * 设置默认参数，同时处理一些空字段
     */
    public static DataSourceConnectionPoolInfo checkNullAndSetDefault(DataSourceConnectionPoolInfo connInfo) {
        // dbType is required because it supplies the default driver class in the next step.
        if (connInfo.dbType == null) {
            throw new IllegalArgumentException("DataSourceConnectionPoolInfo.dbType must not be null!");
        }
        // Only a blank driverClass is replaced by the driver class name from dbType; any other
        // value is kept.
        connInfo.driverClass = StringUtils.isBlank(connInfo.driverClass) ? connInfo.dbType.getDriverClassName()
                : connInfo.driverClass;

        // Checked after the driver default is written, so a missing jdbcUrl throws after
        // driverClass on the passed object may already have changed.
        if (StringUtils.isEmpty(connInfo.jdbcUrl)) {
            throw new IllegalArgumentException("DataSourceConnectionPoolInfo.jdbcUrl must not be null!");
        }

        // Pool sizes are strings and only empty values (null or "") get defaults, so
        // whitespace-only text is kept.
        if (StringUtils.isEmpty(connInfo.maxPoolSize)) {
            connInfo.maxPoolSize = "30";
        }

        if (StringUtils.isEmpty(connInfo.minPoolSize)) {
            connInfo.minPoolSize = "5";
        }

        // initialPoolSize falls back to minPoolSize when empty or outside [min, max]; e.g. min 5,
        // max 30, initial 40 becomes "5". Parsing runs only for a non-empty initialPoolSize, and
        // non-numeric text throws NumberFormatException.
        if (StringUtils.isEmpty(connInfo.initialPoolSize)
                || Integer.valueOf(connInfo.initialPoolSize) < Integer
                        .valueOf(connInfo.minPoolSize)
                || Integer.valueOf(connInfo.initialPoolSize) > Integer
                        .valueOf(connInfo.maxPoolSize)) {
            connInfo.initialPoolSize = connInfo.minPoolSize;
        }

        // maxIdleTime and maxWait are not parsed, so any non-empty value, numeric or not, is left
        // in place.
        if (StringUtils.isEmpty(connInfo.maxIdleTime)) {
            connInfo.maxIdleTime = "600"; // 60*10=600
        }
        if (StringUtils.isEmpty(connInfo.maxWait)) {
            connInfo.maxWait = "3000";
        }
        return connInfo;
    }
}
