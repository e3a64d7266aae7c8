/*
 * Describes one table column: its name, size, abstract type and constraint flags. The constructor
 * sets only the first four, leaving the other flags false and the foreign-key targets null until
 * callers set them.
 */
package com.torrerio.services.security.storages;

public class DBColumnInfo {
    /**
     * 定义数据类型，Sqlite表字段类型，实体字段类型
     */
    public enum ColumnType{
        //java数据类型
        STRING,INT,LONG,DOUBLE,BOOLEAN,
        TEXT,//对应不同数据库中不同长度的字符串
        LONGTEXT//对应不同数据库中长字符串
    }

    public String columnName;
    public int columnSize;
    /**
     * The SQL text for this type on a given database comes from
     * ColumnTypeMatcher.getDBColumnTypeStr.
     */
    public ColumnType columnType;
    public boolean isNullable;// 是否空
    public boolean isAutoIncrement;// 自动递增
    public boolean isPrimaryKey;// 主键
    public boolean isForeignKey;// 外键
    public String fkRefTableName; //外键引用的目标表名
    public String fkRefColumnName; //外键引用的目标字段名
    public boolean isUnique;//唯一

    //构造器
    public DBColumnInfo(String columnName, int columnSize, ColumnType columnType,
                        boolean isNullable) {
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.columnType = columnType;
        this.isNullable = isNullable;
    }
}
