/*
 * Maps each abstract column type to the SQL type text used for one database kind, chosen once at
 * construction. The constructor stores the database kind and then fills the lookup table, so
 * getDBColumnTypeStr only reads a map that does not change afterwards. A database kind not listed
 * in the switch leaves the table empty, and every lookup then returns null.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库适配器（字段类型映射器）
 * 适配不同的数据库的字段类型
 *
 */
public class ColumnTypeMatcher {
    /**
     * Filled only by initColumnTypes; keys are abstract column types and values are the SQL type
     * text spliced into table definitions.
     */
    private Map<DBColumnInfo.ColumnType, String> columnTypeNames;
    /**
     * Selects which branch of initColumnTypes runs.
     */
    private DataSourceConnectionPoolInfo.DataBaseType databaseType;

    public ColumnTypeMatcher(DataSourceConnectionPoolInfo.DataBaseType databaseType) {

        // Must be assigned before initColumnTypes, because the switch reads it; a null kind makes
        // the switch throw a NullPointerException.
        this.databaseType = databaseType;
        initColumnTypes();
    }

    /**
     * 对不同的数据库匹配与之对应的字段类型
     */
    private void initColumnTypes() {
        // A new map each time, so the table holds only entries for the current database kind.
        columnTypeNames = new HashMap<>();
        // Some kinds fold distinct abstract types into one SQL type: on PostgreSQL both TEXT and
        // LONGTEXT become "text", and on SQLite INT and LONG both become "INTEGER" while BOOLEAN
        // becomes "TEXT".
        switch (databaseType) {
            case MYSQL:
                columnTypeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "tinyint");
                columnTypeNames.put(DBColumnInfo.ColumnType.INT, "int");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONG, "bigint");
                columnTypeNames.put(DBColumnInfo.ColumnType.DOUBLE, "double");
                columnTypeNames.put(DBColumnInfo.ColumnType.STRING, "varchar(255)");
                columnTypeNames.put(DBColumnInfo.ColumnType.TEXT, "text");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "longtext");
                break;
            case POSTGRESQL:
                columnTypeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "boolean");
                columnTypeNames.put(DBColumnInfo.ColumnType.INT, "integer");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONG, "bigint");
                columnTypeNames.put(DBColumnInfo.ColumnType.DOUBLE, "double precision");
                columnTypeNames.put(DBColumnInfo.ColumnType.STRING, "varchar(255)");
                columnTypeNames.put(DBColumnInfo.ColumnType.TEXT, "text");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "text");
                break;
            case SQLITE:
                columnTypeNames.put(DBColumnInfo.ColumnType.INT, "INTEGER");
                columnTypeNames.put(DBColumnInfo.ColumnType.STRING, "TEXT");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONG, "INTEGER");
                columnTypeNames.put(DBColumnInfo.ColumnType.DOUBLE, "REAL");
                columnTypeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "TEXT");
                columnTypeNames.put(DBColumnInfo.ColumnType.TEXT, "TEXT");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "TEXT");
                break;
            case ORACLE:
                // Oracle gets no boolean column type here, so BOOLEAN becomes a one-digit NUMBER;
                // INT and LONG differ only in precision, 10 versus 20 digits.
                columnTypeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "NUMBER(1)");
                columnTypeNames.put(DBColumnInfo.ColumnType.INT, "NUMBER(10)");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONG, "NUMBER(20)");
                columnTypeNames.put(DBColumnInfo.ColumnType.DOUBLE, "BINARY_DOUBLE");
                columnTypeNames.put(DBColumnInfo.ColumnType.STRING, "VARCHAR2(255)");
                columnTypeNames.put(DBColumnInfo.ColumnType.TEXT, "CLOB");
                columnTypeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "CLOB");
                break;
            // Any other kind leaves the map empty instead of failing, so the problem shows up
            // later as null lookups.
            default:
                break;
        }
    }

    /**
     * Returns null when this database has no entry for the type; for example, STRING on MySQL
     * gives "varchar(255)" and on Oracle "VARCHAR2(255)".
     */
    public String getDBColumnTypeStr(DBColumnInfo.ColumnType columnType) {
        return columnTypeNames.get(columnType);
    }
}
