/*
 * Builds and owns a database context for monitor records from connection-pool info, using a fixed
 * Spring config file and the MyBatis mapper XML files under the monitor package. The context is
 * initialized in the constructor. The SqlSession and the c3p0 data source are then fetched from
 * its bean factory by name, and destroy releases it.
 */
package com.torrerio.server.impl.monitor;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;

public class MonitorDatabaseContextBuilder {
	private DatabaseContext databaseContext;
	private static String mybatisMapperLocations = "classpath*:com/torrerio/server/monitor/**/*Mapper.xml";
	private static final String springConfigLocation = "com/torrerio/server/monitor/DatabaseContext.xml";

	private MonitorDatabaseContextBuilder(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		if (dataSourceConnectionPoolInfo == null){
			throw new IllegalArgumentException("MonitorDatabaseContextBuilder.dataSourceConnectionPoolInfo.null");
		}
		DatabaseContext context = new DatabaseContext();
		context.setDataSourceConnectionPoolInfo(dataSourceConnectionPoolInfo);	
		context.setCustomSpringConfigLocations(new String[]{springConfigLocation});
		context.setMybatisMapperLocations(mybatisMapperLocations);
		context.initContext();
		this.databaseContext = context;
	}
	
	/**
	 * Each call builds and initializes a new context; nothing is cached or shared between calls.
	 */
	public static MonitorDatabaseContextBuilder getInstance(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		return new MonitorDatabaseContextBuilder(dataSourceConnectionPoolInfo);
	}

	public SqlSession getSqlSession() {
		// The Spring config has to define beans named sqlSession and dataSource. Each getter call
		// looks its bean up again.
		return getDatabaseContext().getBeanFactory().getBean("sqlSession",SqlSessionTemplate.class);
	}
	
	public ComboPooledDataSource getDataSource() {
		return getDatabaseContext().getBeanFactory().getBean("dataSource",ComboPooledDataSource.class);
	}
	
	private DatabaseContext getDatabaseContext() {
		if (this.databaseContext != null) {
			return this.databaseContext;
		} else {
			throw new IllegalStateException("MonitorDatabaseContextBuilder.MonitorDatabaseContext.null");
		}
	}

	public void destroy() {
		getDatabaseContext().destroy();
	}
}
