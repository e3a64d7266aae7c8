/*
 * MySQL variant of SQLStorage: the constructor passes the MYSQL database kind to the base class,
 * and initStorage runs a generic SQLStorageInitializer for MySQL on the given data source and
 * session.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 精细权限中MySQL数据库存储
 */
public class MySQLStorage extends SQLStorage {

    public MySQLStorage() {
        super(DataSourceConnectionPoolInfo.DataBaseType.MYSQL);
    }

    @Override
    public void initStorage(DataSource tmpDataSource, SqlSession tmpSqlSession, SqlSessionFactory tmpFactory) throws SQLException {
        SQLStorageInitializer initializer = new SQLStorageInitializer(tmpDataSource, tmpSqlSession, DataSourceConnectionPoolInfo.DataBaseType.MYSQL);
        initializer.init();
    }
}
