/*
 * Stores request performance records in an embedded SQLite file and reads them back as paged
 * search results. append hands each record to a lazily created single-thread executor, whose
 * InsertTask gathers records in pendingRecords and writes them as one committed batch once no
 * further task is queued or MAX_PENDING_RECORDS have built up. getRecords runs on the caller's
 * thread against the same connection, loading one page of rows from the requests table and each
 * row's invocation details from invocationInfos. startRecording stops the executor, deletes the
 * database file and opens a fresh one with empty tables.
 */
package com.torrerio.server.impl;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.RequestSearchParameter;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 请求性能数据访问类<br/>
 * 使用 SQLite 实现
 */
public class RequestPerformanceRecordDAO implements RequestPerformanceRecordReader, RequestPerformanceRecordWriter {

	/**
	 * Relative path that getDbFile resolves against the application path through
	 * Tool.getApplicationPath.
	 */
	private static final String DB_PATH = "./WEB-INF/records/requestPerformance.db";
	/**
	 * Bounds the executor's work queue and also the batch size at which InsertTask flushes
	 * regardless of the queue.
	 */
	private static final int MAX_PENDING_RECORDS = 10000;
	protected static final int SQLITE_PAGE_SIXE = 32 * 1024; // 32K

	/**
	 * Buffer of records accepted but not yet written; InsertTask appends to it and clears it after
	 * each flushed batch, and dispose and resetDatabase also clear it.
	 */
	private List<RequestPerformanceRecord> pendingRecords = new ArrayList<RequestPerformanceRecord>();

	private Connection connection = null;

	/**
	 * Monitor for ensureExecutor, so concurrent first calls to append build only one executor.
	 */
	private Object executorLock = new Object();
	/**
	 * Volatile so that the unlocked null check in ensureExecutor sees an executor published by
	 * another thread.
	 */
	private volatile ThreadPoolExecutor executor;

	// SQL 语句
	private static final String SELECT_INVOCATION_INFOS_SQL = "select cost, methodDescription,error, invokeIndex from invocationInfos where requestid = ? order by invokeIndex ASC;";
	private static final String INSERT_REQUEST_SQL = "insert into requests(request,infocount,createTime) values(?,?,?);";
	private static final String INSERT_INVOCATION_INFO_SQL = "insert into invocationInfos(requestid,cost,methodDescription,error,invokeIndex) values(?,?,?,?,?);";

	static{
		// Runs once when the class loads, before any constructor calls openConnection.
		SQLiteUtil.loadSQLite();
	}

	public RequestPerformanceRecordDAO() {
		openConnection();
	}

	/**
	 * 设置线程池。
	 */
	void setExecutor(ThreadPoolExecutor executor){
		this.executor = executor;
	}

	@Override
	public void append(RequestPerformanceRecord record) {
		enqueueRecord(record);
	}

	@Override
	public Page<RequestPerformanceRecord> getRecords(RequestSearchParameter parameter) {
		return queryRecords(parameter);
	}

	@Override
	public void startRecording() {
		// Order matters: the executor and connection must be released before the file is deleted,
		// and a new file and schema are then created by openConnection.
		dispose();
		resetDatabase();
		openConnection();
	}

	@Override
	public void dispose() {
		if(executor!=null){
			// shutdownNow drops tasks still queued, so records submitted but not yet run are never
			// written; executor is set to null so the next append builds a new one.
			executor.shutdownNow();
			executor = null;
		}
		pendingRecords.clear();
		SQLiteUtil.close(connection);
	}

	private void openConnection() {
		try {
			// The file is created first if absent, then RequestPerformanceRecordDAOInitializer
			// adds any missing tables; an SQLException is rethrown unchecked.
			connection = SQLiteUtil.getConnection(createDbFileIfMissing().getAbsolutePath(), false, false);
			RequestPerformanceRecordDAOInitializer.init(connection);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private void resetDatabase() {
		pendingRecords.clear();
		File file = getDbFile();
		if (file.exists()) {
			FileUtils.deleteQuietly(file);
		}
	}

	private File createDbFileIfMissing() {
		File file = getDbFile();
		if (!file.exists()) {
			try {
				// Creates the records directory as well, since createNewFile throws when the
				// parent directory is missing.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			} catch (IOException e) {
				throw new IllegalStateException("create request performance db fail ", e);
			}
		}
		return file;
	}

	private File getDbFile() {
		return new File(Tool.getApplicationPath(DB_PATH));
	}

	private String buildWhereClause(RequestSearchParameter parameter) {
		// Example: keywords {"a", " ", "b"} give " where request like ?  or request like ? "; a
		// null or empty array leaves just a space, so the query matches every row.
		StringBuffer buffer = new StringBuffer(" ");
		if (ArrayUtils.isNotEmpty(parameter.keywords)) {
			boolean first = true;
			for (int i = 0; i < parameter.keywords.length; i++) {
				if (!StringUtils.isBlank(parameter.keywords[i])) {
					// The first non-blank keyword opens the where clause and later ones are joined
					// with "or"; an all-blank array adds no where clause.
					if (first) {
						buffer.append(" where request like ? ");
						first = false;
					} else {
						buffer.append(" or request like ? ");
					}
				}
			}
		}

		return buffer.toString();
	}

	// 按 buildWhereClause 生成的占位符顺序绑定关键字
	private void bindKeywords(PreparedStatement statement, RequestSearchParameter parameter) throws SQLException {
		if (ArrayUtils.isNotEmpty(parameter.keywords)) {
			int index = 1;
			for (int i = 0; i < parameter.keywords.length; i++) {
				if (!StringUtils.isBlank(parameter.keywords[i])) {
					// Placeholders are numbered only for non-blank keywords, matching
					// buildWhereClause; each keyword becomes a substring pattern such as "%a%".
					statement.setString(index++, "%" + parameter.keywords[i] + "%");
				}
			}
		}
	}

	private int countRecords(RequestSearchParameter parameter) {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int total = 0;
		try {
			// The same where clause and bindings as queryRecords, so the total covers every
			// matching row and not just the current page.
			String sql = "select count(id) from requests %s ;";
			String whereClause = buildWhereClause(parameter);
			sql = String.format(sql, whereClause);
			statement = connection.prepareStatement(sql);
			bindKeywords(statement, parameter);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				total = resultSet.getInt(1);
			}
			return total;
		} catch (SQLException e) {
			// Any SQL failure is reported as a total of 0 rather than thrown.
			return 0;
		} finally {
			SQLiteUtil.close(resultSet, statement, null);
		}

	}

	private Page<RequestPerformanceRecord> queryRecords(RequestSearchParameter parameter) {
		PreparedStatement requestStatement = null;
		ResultSet requestResultSet = null;
		Page<RequestPerformanceRecord> result = new Page<RequestPerformanceRecord>();
		List<RequestPerformanceRecord> recordList = new ArrayList<RequestPerformanceRecord>();

		int id = 0;
		try {
			String sql = "select id, request, infocount,createTime from requests %s %s %s ;";
			String orderClause = " ";
			String whereClause = buildWhereClause(parameter);

			// 排序字段只能拼接到语句中，因此只接受单个标识符
			if (StringUtils.isNotBlank(parameter.orderField) && parameter.orderType != null
					&& parameter.orderField.matches("\\w+")) {
				orderClause = " order by " + parameter.orderField + " " + parameter.orderType;
			}
			// Example: currentPage 3 and pageSize 20 give " limit 40,20", skipping 40 rows and
			// returning up to 20.
			String limitClause = " limit " + (parameter.currentPage - 1) * parameter.pageSize + "," + parameter.pageSize;
			sql = String.format(sql, whereClause, orderClause, limitClause);
			requestStatement = connection.prepareStatement(sql);
			bindKeywords(requestStatement, parameter);
			requestResultSet = requestStatement.executeQuery();
			while (requestResultSet.next()) {
				RequestPerformanceRecord record = new RequestPerformanceRecord();
				id = requestResultSet.getInt(1);
				record.request = requestResultSet.getString(2);
				record.infoCount = requestResultSet.getInt(3);
				record.createTime = requestResultSet.getLong(4);
				PreparedStatement statement = null;
				ResultSet resultSet = null;
				try {
					// One extra query per request row loads its invocations in invokeIndex order.
					statement = connection.prepareStatement(SELECT_INVOCATION_INFOS_SQL);
					statement.setInt(1, id);
					resultSet = statement.executeQuery();
					while (resultSet.next()) {
						InvocationInfo info = new InvocationInfo();
						info.cost = resultSet.getLong(1);
						info.methodDescription = resultSet.getString(2);
						// The error column stores 1 or 0, so any positive value reads back as
						// true.
						info.error = resultSet.getInt(3) > 0;
						info.index = resultSet.getInt(4);
						record.infos.add(info);
					}
				} finally {
					SQLiteUtil.close(resultSet, statement, null);
				}
				recordList.add(record);
			}
			result.content = recordList;
			result.currentPage = parameter.currentPage;
			result.pageSize = parameter.pageSize;
			// The total comes from a separate count query and is set before calculateTotalPage
			// uses it.
			result.total = countRecords(parameter);
			result.calculateTotalPage();
			result.setSearchParameter(parameter);
			return result;
		} catch (SQLException e) {
			// On any SQL failure the caller gets an empty Page instead of an exception.
			return new Page<RequestPerformanceRecord>();
		} finally {
			SQLiteUtil.close(requestResultSet, requestStatement, null);
		}
	}

	private int getGeneratedKey(PreparedStatement statement) throws SQLException {
		ResultSet generatedKeys = statement.getGeneratedKeys();
		try {
			// Returns the row id that SQLite assigned to the requests row just inserted; if no key
			// comes back, an SQLException is thrown.
			if (generatedKeys != null && generatedKeys.next()) {
				return generatedKeys.getInt(1);
			}
		} finally {
			SQLiteUtil.close(generatedKeys);
		}
		throw new SQLException("No key generated.");
	}

	private void enqueueRecord(RequestPerformanceRecord record) {
		ensureExecutor();

		// The executor is created even for a record with no invocations, but such a record is
		// dropped without being stored.
		if (record.infos.size() == 0) {
			return;
		}

		try {
			// With the AbortPolicy, a full queue of MAX_PENDING_RECORDS tasks makes submit throw
			// RejectedExecutionException, which passes out of append.
			submitTask(new InsertTask(record));
		} catch (InterruptedException ignore) {
		}

	}

	private void insertRecord(RequestPerformanceRecord record) throws SQLException {
		PreparedStatement statement = null;
		int key = 0;
		try {
			statement = connection.prepareStatement(INSERT_REQUEST_SQL);
			statement.setString(1, record.request);
			statement.setInt(2, record.infoCount);
			// createTime is the time of the database write, not a value taken from the record.
			statement.setLong(3, System.currentTimeMillis());
			statement.executeUpdate();
			if (record.infos.size() > 0) {
				// The key links each invocationInfos row to its parent requests row through
				// requestid.
				key = getGeneratedKey(statement);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			if (null != statement) {
				statement.close();
			}
		}

		// The generated key is read above, before the insert statement is closed.
		if (record.infos.size() > 0) {
			for (InvocationInfo info : record.infos) {
				try {
					// Each invocation gets its own statement, closed in the finally block before
					// the next one is prepared.
					statement = connection.prepareStatement(INSERT_INVOCATION_INFO_SQL);
					statement.setInt(1, key);
					statement.setLong(2, info.cost);
					statement.setString(3, info.methodDescription);
					statement.setInt(4, info.error ? 1 : 0);
					statement.setInt(5, info.index);
					statement.executeUpdate();
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				} finally {
					if (null != statement) {
						statement.close();
					}
				}
			}
		}
	}

	private void insertRecords(List<RequestPerformanceRecord> records) throws SQLException {
		for (RequestPerformanceRecord record : records) {
			insertRecord(record);
		}
		// One commit covers the whole batch, so rows written by insertRecord become visible
		// together.
		connection.commit();
	}

	private boolean submitTask(InsertTask task) throws InterruptedException {
		// After dispose has cleared the executor the task is not submitted, and enqueueRecord
		// ignores the false result.
		if(null== executor){
			return false;
		}
		executor.submit(task);
		return true;
	}

	private void ensureExecutor() {
		if(executor != null)
			return;

		synchronized (executorLock) {
			if(executor != null)
				return;
			// One core and one maximum thread, so InsertTasks run one at a time in submission
			// order, and only that thread touches pendingRecords during a flush.
			executor = new ThreadPoolExecutor(
				1,
				1,
				0L,TimeUnit.MILLISECONDS,
				new LinkedBlockingDeque<Runnable>(MAX_PENDING_RECORDS),
				new NamedThreadFactory(RequestPerformanceRecordDAO.class.getName()),
				new ThreadPoolExecutor.AbortPolicy()
			);
		}
	}

	class InsertTask implements Callable<Void>{

		private RequestPerformanceRecord record;

		public InsertTask(RequestPerformanceRecord record){
			this.record = record;
		}

		@Override
		public Void call() throws Exception {
			// Runs on the executor thread; the record is buffered first and written only when a
			// flush condition holds.
			pendingRecords.add(record);

			// Flushes when the buffer reaches MAX_PENDING_RECORDS or when no other insert is
			// waiting, so a burst is written as one batch and a lone record is written at once.
			if ((pendingRecords.size() >= MAX_PENDING_RECORDS || executor.getQueue().isEmpty())) {
				insertRecords(pendingRecords);
				pendingRecords.clear();
			}

			return null;
		}
	}

}
