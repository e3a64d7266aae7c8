package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 默认的PostgreSQL精细权限存储
 */
public class PostgreSQLStorage extends SQLStorage {

    public PostgreSQLStorage() {
        super(DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL);
    }

    @Override
    public void initStorage(DataSource tmpDataSource, SqlSession tmpSqlSession, SqlSessionFactory tmpFactory) throws SQLException {
        SQLStorageInitializer initializer = new SQLStorageInitializer(tmpDataSource, tmpSqlSession, DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL);
        initializer.init();
    }


}
