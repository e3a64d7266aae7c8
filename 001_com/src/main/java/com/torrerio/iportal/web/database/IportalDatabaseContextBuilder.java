/*
 * Holds one shared builder that creates, registers and hands out the portal's DatabaseContext.
 * connect reuses a context already stored in the DatabaseContextContainer under
 * IPORTAL_DATABASE_CONTEXT_NAME. Otherwise it builds a new context from the pool settings, the
 * listener and the MyBatis mapper pattern, initialises it and stores it. The pool info, listener
 * and mapper pattern must therefore be set before the first connect, because a stored context is
 * reused unchanged. getIportalDatabaseContext connects lazily on first use.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.database.listener.DatabaseContextListener;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

public class IportalDatabaseContextBuilder {
	
	public static final String IPORTAL_DATABASE_CONTEXT_NAME = "iportalDatabaseContext";
	
	/**
	 * This Spring classpath*: pattern matches every file ending in Mapper.xml at any depth under
	 * com/torrerio/iportal/web, across all classpath roots.
	 */
	private String iportalMybatisMappers = "classpath*:com/torrerio/iportal/web/**/*Mapper.xml";
	
	private static volatile IportalDatabaseContextBuilder instance = null;
	
	private DatabaseContext iportalDatabaseContext;
	
	private DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo ;
	
	/**
	 * The container is obtained as a shared instance, so a context stored under this name is found
	 * by any builder that uses the same container.
	 */
	private DatabaseContextContainer databaseContextContainer = DatabaseContextContainer.getInstance();
	
	private DatabaseContextListener databaseContextListener;

	/**
	 * Creates the instance on the first call; setInstance can replace it, for example with a
	 * builder that is already configured.
	 */
	public static IportalDatabaseContextBuilder getInstance() {
		if (instance == null) {
			instance = new IportalDatabaseContextBuilder();
		}
		return instance;
	}
	
	public static void setInstance(IportalDatabaseContextBuilder instance) {
		IportalDatabaseContextBuilder.instance = instance;
	}
	
	public void connect(){
		
		// When the name is already registered, the pool info is not checked and may be null.
		if(!databaseContextContainer.contains(IPORTAL_DATABASE_CONTEXT_NAME)){
			// 如果连接池配置信息为空，抛出异常
			if (dataSourceConnectionPoolInfo == null) {
				throw new IllegalStateException("DataSourceConnectionPoolInfo must not be null!");
			}
			DatabaseContext databaseContext = new DatabaseContext();
			// The listener is attached before initContext, so it is already registered when
			// initialisation runs.
			databaseContext.addContextListener(databaseContextListener);
			databaseContext.setDataSourceConnectionPoolInfo(dataSourceConnectionPoolInfo);
			databaseContext.setMybatisMapperLocations(iportalMybatisMappers);
			databaseContext.initContext();
			
			databaseContextContainer.put(IPORTAL_DATABASE_CONTEXT_NAME, databaseContext);
		}
		// The context is read back from the container in both branches, so this field always
		// refers to the registered context.
		this.iportalDatabaseContext = databaseContextContainer.get(IPORTAL_DATABASE_CONTEXT_NAME);
	}
	
	public DatabaseContext getIportalDatabaseContext(){
		// A null field means connect has not yet run on this instance.
		if(iportalDatabaseContext == null){
			connect();
		}
		return iportalDatabaseContext;
	}

	public DataSourceConnectionPoolInfo getDataSourceConnectionPoolInfo() {
		return dataSourceConnectionPoolInfo;
	}

	public void setDataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		this.dataSourceConnectionPoolInfo = dataSourceConnectionPoolInfo;
	}

	public String getIportalMybatisMappers() {
		return iportalMybatisMappers;
	}

	public void setIportalMybatisMappers(String iportalMybatisMappers) {
		this.iportalMybatisMappers = iportalMybatisMappers;
	}

	public DatabaseContextContainer getDatabaseContextContainer() {
		return databaseContextContainer;
	}

	public DatabaseContextListener getDatabaseContextListener() {
		return databaseContextListener;
	}

	public void setDatabaseContextListener(DatabaseContextListener databaseContextListener) {
		this.databaseContextListener = databaseContextListener;
	}
	
}
