/*
 * Oracle variant of SQLStorage. initStorage first makes MyBatis send JDBC NULL for null
 * parameters, then hands table setup to OracleStorageInitializer, which also creates sequences and
 * triggers.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.JdbcType;

/**
 * 精细权限中的Oracle数据库存储
 */
public class OracleStorage extends SQLStorage {

    public OracleStorage() {
        super(DataSourceConnectionPoolInfo.DataBaseType.ORACLE);
    }

    @Override
    public void initStorage(DataSource ds, SqlSession sqlSession, SqlSessionFactory factory) throws SQLException {
        // 设置jdbcTypeForNull，用于存储可能为空的参数
        try {
            factory.getConfiguration().setJdbcTypeForNull(JdbcType.NULL);
        }
        catch (Exception e) {
            // A failure here only logs a warning, and initialization continues with the table
            // setup.
            logger.warn("Fail to set JdbcTypeForNull in OracleStorage.initStorage.");
        }
        OracleStorageInitializer initializer = new OracleStorageInitializer(ds, sqlSession);
        initializer.init();
    }
}
