/*
 * Builds a c3p0 pooled data source whose JDBC driver class comes from the configured database
 * type. For MySQL it also attaches a connection customizer, named by class. Call setDbType before
 * getCustomized.
 */
package com.torrerio.iportal.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.beans.PropertyVetoException;

public class ComboPooledDataSourceCustomizer {

	public ComboPooledDataSource getCustomized() throws PropertyVetoException {
		ComboPooledDataSource pooledDataSource = new ComboPooledDataSource();
		if (DataSourceConnectionPoolInfo.DataBaseType.MYSQL.equals(dbType)) {
			pooledDataSource.setConnectionCustomizerClassName(connectionCustomizerClassName);
		}
		pooledDataSource.setDriverClass(dbType.getDriverClassName());
		return pooledDataSource;
	}

	private DataSourceConnectionPoolInfo.DataBaseType dbType;
	/**
	 * Defaults to MySQLConnectionCustomizer. c3p0 takes the customizer by class name, so this
	 * holds a name rather than an instance.
	 */
	private String connectionCustomizerClassName = MySQLConnectionCustomizer.class.getName();

	public DataSourceConnectionPoolInfo.DataBaseType getDbType() {
		return dbType;
	}

	public void setDbType(DataSourceConnectionPoolInfo.DataBaseType dbType) {
		this.dbType = dbType;
	}



}
