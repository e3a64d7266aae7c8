/*
 * Describes one table column: name, size, type, nullability and key or uniqueness flags.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 数据库表列信息
 * 
 */
public class DBColumnInfo {
    public String columnName;
    public int columnSize;
    public ColumnType columnType;
    public boolean isNullable;
    public boolean isAutoIncrement;
    public boolean isPrimaryKey;
    public boolean isForeignKey;
    public String fkRefTableName;
    public String fkRefColumnName;
    public boolean isUnique;

    /**
     * Only these four are set; the key, auto-increment and unique flags start false and the
     * foreign-key references start null.
     */
    public DBColumnInfo(String columnName, int columnSize, ColumnType columnType, boolean isNullable) {
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.columnType = columnType;
        this.isNullable = isNullable;
    }

    /**
     * Column types a column description may use.
     */
    public enum ColumnType {
        STRING, INT, LONG, DOUBLE, BOOLEAN, TEXT
    }

}
