/*
 * Builds one initialized DatabaseContext for the monitor database from the given pool settings, a
 * fixed Spring configuration file and a MyBatis mapper pattern. It then serves the context's
 * sqlSession and dataSource beans. Each getInstance call creates and initializes a separate
 * context, which destroy tears down.
 */
package com.torrerio.server.impl.nodemonitor;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;

public class MonitorDatabaseContextBuilder {
	private DatabaseContext databaseContext;
    /**
     * classpath*: searches every classpath root, and ** matches any directory depth. Every file
     * ending in Mapper.xml under that package is therefore loaded.
     */
    private static String mapperLocations ="classpath*:com/torrerio/server/monitor/**/*Mapper.xml";
	private static final String springConfigLocation = "com/torrerio/server/monitor/DatabaseContext.xml";

	/**
	 * Null is rejected before any context is built. The field is assigned only after initContext
	 * returns, so an initialization failure leaves no builder.
	 */
	private MonitorDatabaseContextBuilder(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		if (dataSourceConnectionPoolInfo == null) {
			throw new IllegalArgumentException("MonitorDatabaseContextBuilder.dataSourceConnectionPoolInfo.null");
		}
		DatabaseContext context = new DatabaseContext();
		context.setDataSourceConnectionPoolInfo(dataSourceConnectionPoolInfo);
		context.setCustomSpringConfigLocations(new String[] { springConfigLocation });
		context.setMybatisMapperLocations(mapperLocations);
		context.initContext();
		this.databaseContext = context;
	}

	public static MonitorDatabaseContextBuilder getInstance(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		return new MonitorDatabaseContextBuilder(dataSourceConnectionPoolInfo);
	}

	/**
	 * Both getters look the bean up by name and type in the context's bean factory on every call.
	 */
	public SqlSession getSqlSession() {
		return requireDatabaseContext().getBeanFactory().getBean("sqlSession",
				SqlSessionTemplate.class);
	}

	public ComboPooledDataSource getDataSource() {
		return requireDatabaseContext().getBeanFactory().getBean("dataSource",
				ComboPooledDataSource.class);
	}

	private DatabaseContext requireDatabaseContext() {
		if (null == databaseContext) {
			throw new IllegalStateException("MonitorDatabaseContextBuilder.MonitorDatabaseContext.null");
		}
		return databaseContext;
	}

	public void destroy() {
		requireDatabaseContext().destroy();
	}
}
