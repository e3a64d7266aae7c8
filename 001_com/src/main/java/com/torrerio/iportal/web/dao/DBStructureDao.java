package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;

import java.util.Map;

/**
 * 数据库结构Dao
 * */
public interface DBStructureDao {
    /**
     * 添加一列
     * @param tableName 表名
     * @param columnInfo 列信息
     * @return 是否成功
     * */
    public boolean addColumn(String tableName, DBColumnInfo columnInfo);

    /**
     * 获取表结构
     * @param tableName
     * @return
     */
    public Map<String, DBColumnInfo> getTableStructure(String tableName);

    /**
     * 创建表
     * @param tableName
     * @return
     */
    public boolean createTable(String tableName);
}
