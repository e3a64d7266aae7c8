/*
 * Creates the monitor database tables on demand. A fixed map ties each table name to the id of a
 * MyBatis statement that creates it, and getTableNames gives the names that createTable accepts.
 * isTableExist asks the JDBC metadata whether a table has columns, and createTable runs the mapped
 * statement through the SqlSession.
 */
package com.torrerio.server.impl.monitor;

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
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorDBStructureDAOImpl.class, resourceManager);
	private SqlSession sqlSession = null;
	private ComboPooledDataSource dataSource = null;
	public final static String TABLENAME_MONITORRECORDS = "monitorRecords";
	public final static String TABLENAME_NODEBASEINFO = "nodeBaseInfo";
	public final static String TABLENAME_INSTANCEACCESSRECORDS = "instanceAccessRecords";
	public final static String TABLENAME_MONITOREXCEPTIONINFOS = "monitorExceptionInfos";
	/**
	 * Static but filled in the constructor, so all instances share it; later constructions
	 * overwrite the same four entries. LinkedHashMap iterates nodeBaseInfo first and
	 * monitorExceptionInfos last.
	 */
	private final static Map<String,String> tableCreateStatements = new LinkedHashMap<String, String>();

	public Set<String> getTableNames() {
		// Returns the live key view of the shared map, not a copy.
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

	// 通过表的列元数据判断表是否存在
	public boolean isTableExist(String tableName){
		Connection conn = null;
		ResultSet tables = null;
		try {
			conn = dataSource.getConnection();
			DatabaseMetaData metaData = conn.getMetaData();
			// getColumns takes tableName as a pattern, and a table counts as existing when at
			// least one column row comes back; a SQLException is logged and reported as false.
			tables = metaData.getColumns(null, null, tableName, null);
			return tables.next();
		} catch (SQLException e) {
			logger.warn("SQLException happens when check table existing.", e);
			return false;
		} finally {
			SQLiteUtil.close(tables, null, conn);
		}

	}
	
	public boolean createTable(String tableName){
		// A name not in the map gives a null statement id, which is passed to update as is. The
		// method returns true whenever update does not throw.
		String statementName = tableCreateStatements.get(tableName);
		this.sqlSession.update(statementName);
		return true;
	}
}
