/*
 * Creates the monitor database tables on demand. A shared ordered map ties each table name to a
 * MyBatis statement id. isTableExist probes database metadata over a pooled connection, and
 * createTable runs the matching statement through the SQL session. getTableNames exposes the names
 * the other two methods accept.
 */
package com.torrerio.server.impl.nodemonitor;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;

public class MonitorDBStructureDAOImpl {
	static private ResourceManager resourceManager = new ResourceManager(
			ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorDBStructureDAOImpl.class, resourceManager);
	private SqlSession sqlSession = null;
	private ComboPooledDataSource dataSource = null;

	public static final String TABLENAME_MONITORRECORDS = "monitorRecords";
	public static final String TABLENAME_NODEBASEINFO = "nodeBaseInfo";
	public static final String TABLENAME_INSTANCEACCESSRECORDS = "instanceAccessRecords";
	public static final String TABLENAME_MONITOREXCEPTIONINFOS = "monitorExceptionInfos";

	/**
	 * Static, so every instance shares it and it is empty until the first constructor call. Later
	 * constructions put the same keys again, which keeps their first insertion order.
	 */
	private static final Map<String, String> tableCreateStatements = new LinkedHashMap();

	/**
	 * Returns the live key set view, ordered nodeBaseInfo, monitorRecords, instanceAccessRecords,
	 * monitorExceptionInfos.
	 */
	public Set<String> getTableNames() {
		return tableCreateStatements.keySet();
	}

	public MonitorDBStructureDAOImpl(SqlSession sqlSession, ComboPooledDataSource dataSource) {

		tableCreateStatements.put(TABLENAME_NODEBASEINFO, "MonitorDBStructure.createNodeBaseInfo");
		tableCreateStatements.put(TABLENAME_MONITORRECORDS, "MonitorDBStructure.createMonitorRecords");
		tableCreateStatements.put(TABLENAME_INSTANCEACCESSRECORDS, "MonitorDBStructure.createInstanceAccessRecords");
		tableCreateStatements.put(TABLENAME_MONITOREXCEPTIONINFOS, "MonitorDBStructure.createMonitorExceptionInfos");

		this.sqlSession = sqlSession;
		this.dataSource = dataSource;
	}

	/**
	 * The table counts as present when the metadata reports at least one column for it. The name
	 * is a JDBC pattern, so underscore and percent act as wildcards. A SQLException is logged and
	 * reported as false.
	 */
	public boolean isTableExist(String tableName) {

		Connection tempConn = null;
		ResultSet table = null;
		try {
			tempConn = dataSource.getConnection();
			DatabaseMetaData metaData = tempConn.getMetaData();
			table = metaData.getColumns(null, null, tableName, null);
			if (table.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			logger.warn("SQLException happens when check table existing.", e);
		} finally {
			SQLiteUtil.close(table, null, tempConn);
		}
		return false;
	}

	/**
	 * Always returns true; failures surface as exceptions from the session. The name must be a map
	 * key, because its value is the statement id that runs.
	 */
	public boolean createTable(String tableName) {
		sqlSession.update(tableCreateStatements.get(tableName));
		return true;
	}
}
