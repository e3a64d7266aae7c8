/*
 * Checks that the Quartz job store's JDBC settings can actually open a database connection.
 * checkConn first has isConfigValid copy the delegate class, URL, user, password and driver from
 * the shared properties loader into fields. It then loads the driver class, connects, creates a
 * statement and closes what it opened. Any failure reaches the caller as an exception.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

public class DataBaseUseCheck {

	private String jobStoreDelegateClass;

	private String dbUrl;

	private String dbUser;

	private String dbPassword;

	private String dbDriver;

	public DataBaseUseCheck() {

	}

	/**
	 * 读取并判断数据库连接配置信息是否齐全
	 * 
	 * @return true：配置信息齐全<BR>
	 *         false：配置信息缺失
	 */
	private boolean isConfigValid() {
		// A null properties object means the configuration was not loaded, so validation fails
		// before any field is assigned.
		Properties prop = ConfigResourceLoader.getInstance().getProp();

		if (prop == null) {
			return false;
		}

		// These keys assume the data source is named myDS; under any other name the lookups return
		// null and the check fails.
		this.jobStoreDelegateClass = prop
				.getProperty("org.quartz.jobStore.driverDelegateClass");

		this.dbUrl = prop.getProperty("org.quartz.dataSource.myDS.URL");

		this.dbUser = prop.getProperty("org.quartz.dataSource.myDS.user");

		this.dbPassword = prop.getProperty("org.quartz.dataSource.myDS.password");

		this.dbDriver = prop.getProperty("org.quartz.dataSource.myDS.driver");

		if (this.jobStoreDelegateClass == null
				|| jobStoreDelegateClass.length() < 0) {
			return false;
		}

		if (this.dbUrl == null || this.dbUrl.length() < 0) {
			return false;
		}

		if (this.dbUser == null || this.dbUrl.length() < 0) {
			return false;
		}

		if (this.dbPassword == null || this.dbPassword.length() < 0) {
			return false;
		}

		if (this.dbDriver == null || this.dbDriver.length() < 0) {
			return false;
		}

		return true;
	}

	/**
	 * 判断配置的数据库连接是否有效
	 * 
	 * @throws Exception
	 *             异常
	 */
	public void checkConn() throws Exception {

		// Only isConfigValid fills the connection fields, so it must run before the driver load
		// below.
		if (!this.isConfigValid()) {
			throw new Exception("GeoProcessor jdbc连接信息失效");
		}
		Connection connection;
		Statement statement;

		// A ClassNotFoundException for an unknown driver and a SQLException from the connection
		// attempt are not caught here and propagate to the caller.
		Class.forName(dbDriver);

		connection = null;
		statement = null;

		try {
			connection = DriverManager.getConnection(dbUrl, dbUser, dbPassword);

			// Creating the statement only shows that one can be obtained; nothing is executed on
			// it.
			statement = connection.createStatement();

		} finally {
			if (connection != null) {

				try {
					connection.close();
				} catch (final Exception e) {
					connection = null;
				} finally {
					connection = null;
				}

			}
			if (statement != null) {
				statement.close();
			}
		}
	}
}
