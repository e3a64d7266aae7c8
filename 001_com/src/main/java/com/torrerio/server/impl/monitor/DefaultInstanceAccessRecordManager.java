/*
 * Buffers service access records in memory and writes them in batches to a SQLite or PostgreSQL
 * table, chosen by the JDBC URL prefix, and answers record, count, distinct-value and
 * per-dimension statistics queries over that table. Callers only enqueue records into a bounded
 * blocking queue. One background save thread takes tasks and collects their records into
 * pendingRecords, then inserts them as one committed batch. For SQLite, a daemon timer
 * periodically folds counts of old rows into three summary tables (global, per user, per proxy
 * node) and then deletes those rows, and the statistics queries add those summary counts back onto
 * live counts. The single shared connection runs with auto-commit off, and one ReentrantLock
 * orders the save thread, the cleanup task's database work and the final flush in dispose.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.SQLiteConfig;

/**
 * 服务的访问记录管理类，支持PostgreSQL和SQLite两种数据库实现。
 * 
 * <p>采用异步批量写入机制：请求处理线程仅将记录放入内存队列，
 * 后台专用写入线程（saveThread）消费队列并批量写入数据库。</p>
 *
 */
public class DefaultInstanceAccessRecordManager implements InstanceAccessRecordManager, Disposable {

	private static ResourceManager resourceManager = new ResourceManager("resource.InstanceAccessRecordManager");
	/**
	 * Messages logged through this logger are keys resolved by resourceManager, so the text seen
	 * in logs comes from the resource bundle rather than the literals here.
	 */
	private static LocLogger logger = LogUtil.getLocLogger(DefaultInstanceAccessRecordManager.class, resourceManager);

	/**
	 * One connection shared by the save thread, the timer task and every query method, with
	 * auto-commit off; it stays null when the JDBC string is empty, unsupported or fails to
	 * initialise.
	 */
	private Connection connection;

	// 表名称
	private static final String TABLE_NAME = "accessRecords";
	// 建表sql
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			" (userName text, remoteAddress text, accessTime bigint, method text, requestURL text, queryString text, instanceName text, componentType text, interfaceType text, responseCode integer,proxyNode text);";
	// 查询sql
	private static final String SELECT_ALL_SQL = "SELECT * FROM " + TABLE_NAME;
	/**
	 * Eleven placeholders in this exact column order; bindRecord relies on it, binding position 3
	 * (accessTime) as a long and position 10 (responseCode) as an int and every other position as
	 * a string.
	 */
	private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME + " (userName, remoteAddress, accessTime, method, requestURL, queryString, instanceName, componentType, interfaceType, responseCode,proxyNode) VALUES (?,?,?,?,?,?,?,?,?,?,?);";
	// 表中每个属性对应的名称
	private static final String ACCESS_TIME_COLUMN = "accessTime";
	private static final String USER_NAME_COLUMN = "userName";
	private static final String PROXY_NODE_COLUMN = "proxyNode";
	private static final String INSTANCE_NAME_COLUMN = "instanceName";
	private static final String COMPONENT_TYPE_COLUMN = "componentType";
	private static final String INTERFACE_TYPE_COLUMN = "interfaceType";
	// 查询结果中的计数列
	private static final String COUNT_COLUMN = "count";
	/**
	 * Alias for SUM(count) read back by queryUserStatistics and queryProxyNodeStatistics.
	 */
	private static final String SUM_COLUMN = "sum";
	// 汇总表中 type 列的取值：0 为组件类型，1 为服务实例
	private static final int COMPONENT_TYPE = 0;
	/**
	 * Stored in the type column of every summary table and passed as dimType to loadStatistics, so
	 * a name can appear twice per owner, once per type.
	 */
	private static final int INSTANCE_TYPE = 1;
	// 拼装查询sql相关常量
	private static final String AND_OPERATOR = " AND ";
	// 统计相关sql
	private static final String SELECT_DISTINCT_USERS_SQL = "SELECT DISTINCT userName from accessRecords";
	private static final String SELECT_DISTINCT_PROXY_NODES_SQL = "SELECT DISTINCT proxyNode from accessRecords";
	/**
	 * The %s becomes the grouping column; queryRawStatistics appends WHERE, group by and order by
	 * after it.
	 */
	private static final String STATISTICS_SQL_FORMAT = "SELECT %s,COUNT(*) as count from accessRecords";
	private static final String COUNT_SQL = "SELECT COUNT(*) as count from accessRecords";
	/**
	 * In SQLite the index takes the column's own name, and IF NOT EXISTS makes these statements
	 * harmless on every restart.
	 */
	private static final String CREATE_ACCESS_TIME_INDEX_SQL = "create INDEX IF NOT EXISTS " + ACCESS_TIME_COLUMN + " on " + TABLE_NAME + "(" + ACCESS_TIME_COLUMN + " DESC) ";
	private static final String CREATE_USER_NAME_INDEX_SQL = "create INDEX IF NOT EXISTS " + USER_NAME_COLUMN + " on " + TABLE_NAME + "(" + USER_NAME_COLUMN + " DESC) ";
	private static final String CREATE_PROXY_NODE_INDEX_SQL = "create INDEX IF NOT EXISTS " + PROXY_NODE_COLUMN + " on " + TABLE_NAME + "(" + PROXY_NODE_COLUMN + " DESC) ";
	private static final String CREATE_INSTANCE_NAME_INDEX_SQL = "create INDEX IF NOT EXISTS " + INSTANCE_NAME_COLUMN + " on " + TABLE_NAME + "(" + INSTANCE_NAME_COLUMN + " DESC) ";
	private static final String CREATE_COMPONENT_TYPE_INDEX_SQL = "create INDEX IF NOT EXISTS " + COMPONENT_TYPE_COLUMN + " on " + TABLE_NAME + "(" + COMPONENT_TYPE_COLUMN + " DESC) ";
	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table's columns as they are, so this ALTER is
	 * how proxyNode gets into a table that lacks it.
	 */
	private static final String ADD_PROXY_NODE_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PROXY_NODE_COLUMN + " TEXT;";
	// 队列容量
	private static final int MAX_QUEUE_SIZE = 20000;
	// SQLite 数据库页大小：32KB
	private static final int SQLITE_PAGE_SIZE = 32768;
	/**
	 * Records taken from the queue but not yet inserted; touched by the save thread inside excute
	 * under lock, and by flushPending under lock in dispose. It is replaced by a fresh list after
	 * each regular flush.
	 */
	List<InstanceAccessRecord> pendingRecords = new ArrayList<InstanceAccessRecord>(2000);
	/**
	 * Serialises batch inserts, the cleanup's collect-and-delete phase, summary writes and the
	 * final flush, since all of them share one connection and commit manually.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Bounded queue; offerTask uses put, so producers block once it is full, and the save thread
	 * blocks in take while it is empty.
	 */
	private BlockingQueue<InstanceAccessRecordInsertTask> taskQueue = null;
	/**
	 * Starts true so that, if initialisation fails and no save thread exists,
	 * addInstanceAccessRecord drops records instead of filling a queue nobody drains.
	 */
	private AtomicBoolean stopped = new AtomicBoolean(true);

	/**
	 * Remains null when initialisation failed; dispose checks this before interrupting or joining.
	 */
	private Thread saveThread = null;
	//从队列中取出的当前任务
	private InstanceAccessRecordInsertTask currentTask = null;

	/**
	 * 构造方法。
	 *
	 * <p>根据 JDBC 连接字符串的前缀自动选择数据库后端：
	 * <ul>
	 *   <li>以 {@code jdbc:postgresql:} 开头 → PostgreSQL 后端</li>
	 *   <li>以 {@code jdbc:sqlite:/} 开头 → SQLite 后端</li>
	 *   <li>其他 → 跳过初始化，仅记录 warn 日志</li>
	 * </ul>
	 * 初始化完成后启动异步写入线程（saveThread），负责从内部队列中批量消费
	 * InstanceAccessRecordInsertTask 并执行数据库写入。</p>
	 *
	 * @param jdbcString JDBC 连接字符串，支持 PostgreSQL（jdbc:postgresql:...）
	 *                   或 SQLite（jdbc:sqlite:/...）格式
	 */
	public DefaultInstanceAccessRecordManager(String jdbcString) {
		// Capacity 20000: the 20001st pending task makes the caller of addInstanceAccessRecord
		// wait for space.
		this(jdbcString, new LinkedBlockingDeque<InstanceAccessRecordInsertTask>(MAX_QUEUE_SIZE));
	}

	/**
	 * 包私有构造方法，允许注入自定义队列。
	 *
	 * <p>校验 JDBC 连接字符串合法性，根据前缀选择并初始化数据库后端，
	 * 随后启动异步写入线程 saveThread。</p>
	 *
	 * @param jdbcString PostgreSQL 或 SQLite 的 jdbc 连接串
	 * @param queue      任务队列，由调用方提供（公有构造方法传入容量为 20000 的 LinkedBlockingDeque）
	 */
	DefaultInstanceAccessRecordManager(String jdbcString, BlockingQueue<InstanceAccessRecordInsertTask> queue) {
		// Assigned before any early return so dispose and flushPending can still poll the queue
		// when storage was never initialised.
		this.taskQueue = queue;
		// With a null or empty string only a warning is logged; stopped stays true, no thread is
		// started and connection stays null.
		if (StringUtils.isEmpty(jdbcString)) {
			logger.warn(resourceManager.getMessage(ServerMonitorResource.ARGUMENT_ILLEGAL_NULLORZEROLENGTH, "jdbcString"));
			return;
		}
		try {
			// Unsupported prefixes return false; setup failures surface as IllegalStateException
			// or IllegalArgumentException, caught just below, so construction itself does not
			// throw and the manager simply stays stopped.
			if (!initStorage(jdbcString)) {
				return;
			}
		} catch (RuntimeException e) {
			logger.warn(e.getMessage(), e);
			return;
		}
		// Only reached after storage is ready, so addInstanceAccessRecord starts accepting records
		// from this point on.
		stopped.set(false);
		saveThread = new Thread(DefaultInstanceAccessRecordManager.class.getSimpleName()+"-saveThread"){//新建一个线程，保存访问记录
			@Override
			public void run() {
				// The flag is checked once per iteration; after dispose sets it the loop ends when
				// the current iteration finishes, or sooner if the interrupt breaks a blocking
				// take.
				while (!stopped.get()) {
					try {
						// takeTask blocks while the queue is empty; the result is kept in the
						// field rather than a local so dispose can see a task that was taken but
						// not yet executed.
						currentTask = takeTask();
						if (currentTask != null) {
							try {
								// The lock is held across excute so the cleanup task and dispose
								// never use the connection in the middle of a batch insert and
								// commit.
								lock.lock();
								currentTask.excute();
								// Reached only when excute returns normally; if it throws, the
								// task stays in currentTask until the next take overwrites it.
								currentTask = null;
							} finally {
								lock.unlock();
							}
						}
					} catch (RuntimeException e) {
						// A runtime failure is logged and the loop continues, so one failing task
						// does not end the save thread.
						logger.warn(resourceManager.getMessage("InstanceAccessRecordManager.getTaskFromQueue.occursRuntimeException", e.getMessage()), e);
					} catch (InterruptedException e) {
						// The interrupt sent by dispose always comes after stopped is set, so it
						// passes silently; any other interrupt is logged and the loop keeps
						// running.
						if (!stopped.get()) {
							logger.warn(resourceManager.getMessage("InstanceAccessRecordManager.getTaskFromQueue.occursInterruptedException", e.getMessage()), e);
						}
					}
				}

			}
		};
		// From here the save thread is the only user of pendingRecords until dispose joins it.
		saveThread.start();
	}

	/**
	 * 初始化数据库后端。
	 *
	 * @return 连接串前缀不被支持时返回 false
	 */
	private boolean initStorage(String jdbcString) {
		// The PostgreSQL path creates only the records table and its indexes; it starts no cleanup
		// timer and creates no summary tables.
		if (jdbcString.startsWith("jdbc:postgresql:")) {
			initPostgreSQL(jdbcString);
		} else if (jdbcString.startsWith(SQLITE_URL_PREFIX)){
			initSQLite(jdbcString);
		} else {
			// An unsupported prefix is not an exception: the constructor sees false and returns
			// with the manager stopped.
			logger.warn(resourceManager.getMessage("InstanceAccessRecordManager.init.jdbcString.invalid", jdbcString));
			return false;
		}
		return true;
	}

	private void initSQLite(String jdbcString) {
		// The prefix keeps its trailing slash, which is put back on systems whose absolute paths
		// start with it. If the
		// path is canonicalised first, the same database file is opened however the path was
		// written. getParentFile is assumed non-null, which holds for any path with a directory
		// part.
		String dbFile = jdbcString.substring(SQLITE_URL_PREFIX.length());
		// Example: "jdbc:sqlite:/data/access.db" leaves dbFile "data/access.db", which becomes
		// "/data/access.db" where the separator is '/', while "jdbc:sqlite:/C:/db/a.db" keeps
		// "C:/db/a.db" on a backslash system.
		File file = new File(File.separatorChar == '/' ? "/" + dbFile : dbFile);
		// Missing parent directories are created; failure throws IllegalArgumentException, which
		// the constructor catches and logs.
		if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
			throw new IllegalArgumentException(resourceManager.getMessage("InstanceAccessRecordManager.createParentFile.failed", file.getParent()));
		}
		try {
			jdbcString = SQLITE_URL_PREFIX + file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalStateException(resourceManager.getMessage("InstanceAccessRecordManager.getSQLiteConnection.occursException", e.getMessage()));
		}
		// The SQLite driver is loaded before DriverManager looks up a driver for the URL.
		SQLiteUtil.loadSQLite();
		try {
			// 通过 SQLiteConfig 配置数据库页大小
			SQLiteConfig config = new SQLiteConfig();
			// Page size is 32768 bytes, passed as connection properties; SQLite applies a page
			// size when the database file is first created.
			config.setPageSize(SQLITE_PAGE_SIZE);
			connection = DriverManager.getConnection(jdbcString, config.toProperties());
			// With auto-commit off, flushRecords and insertStatistics each commit once per batch
			// instead of once per row.
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new IllegalStateException(resourceManager.getMessage("InstanceAccessRecordManager.getSQLiteConnection.occursException", e.getMessage()));
		}
		// Guard kept after the try block so every later step can assume a non-null connection.
		if(connection == null){
			throw new IllegalStateException(resourceManager.getMessage("InstanceAccessRecordManager.Connection.null"));
		}
		SQLiteUtil.executeUpdate(connection, CREATE_TABLE_SQL);
		// Success is judged by the table actually existing afterwards, not by the result of the
		// CREATE statement.
		if (!SQLiteUtil.isTableExisted(connection, TABLE_NAME)) {
			throw new IllegalStateException(resourceManager.getMessage("InstanceAccessRecordManager.create.table.failed"));
		}
		// Must run before createIndexes, which builds an index on proxyNode.
		ensureProxyNodeColumn();
		createIndexes();
		// The summary tables are created only on this SQLite path, together with the timer that
		// fills them.
		createStatisticsTables();
		clearTimer = new Timer(DefaultInstanceAccessRecordManager.class.getSimpleName()+"-clear-timer",true);
		ClearDBFileTask task = new ClearDBFileTask();
		// First run after 5000 ms, then every 900 * 1000 = 900000 ms (15 minutes); the timer is
		// created as a daemon so it does not keep the JVM alive.
		clearTimer.schedule(task, 5000,CLEAR_PERIOD_SECONDS*1000);
	}

	private void ensureProxyNodeColumn() {
		// ALTER TABLE ADD COLUMN fails if the column is already there, so it runs only when the
		// column check reports it missing.
		if (!SQLiteUtil.isColumnExisted(connection, TABLE_NAME, PROXY_NODE_COLUMN)) {
			SQLiteUtil.executeUpdate(connection, ADD_PROXY_NODE_COLUMN_SQL);
		}
	}

	private void createStatisticsTables() {
		// statistics_all holds name, count and type; statistics adds userName and statistics_proxy
		// adds proxyNode, so each owner keeps its own counts per name and type.
		SQLiteUtil.executeUpdate(connection, "CREATE TABLE IF NOT EXISTS statistics_all (name text, count bigint, type integer);");
		// Template arguments are index name, table and column; here the index name is always the
		// column name.
		String sql_index = "create INDEX IF NOT EXISTS %s on %s(%s DESC) ";
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, TYPE_COLUMN, STATISTICS_ALL_TABLE, TYPE_COLUMN));
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, NAME_COLUMN, STATISTICS_ALL_TABLE, NAME_COLUMN));

		SQLiteUtil.executeUpdate(connection, "CREATE TABLE IF NOT EXISTS statistics (name text, count bigint, type integer, userName text);");
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, USER_NAME_COLUMN, STATISTICS_TABLE, USER_NAME_COLUMN));
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, TYPE_COLUMN, STATISTICS_TABLE, TYPE_COLUMN));
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, NAME_COLUMN, STATISTICS_TABLE, NAME_COLUMN));

		SQLiteUtil.executeUpdate(connection, "CREATE TABLE IF NOT EXISTS statistics_proxy (name text, count bigint, type integer, proxyNode text);");
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, PROXY_NODE_COLUMN, STATISTICS_PROXY_TABLE, PROXY_NODE_COLUMN));
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, TYPE_COLUMN, STATISTICS_PROXY_TABLE, TYPE_COLUMN));
		SQLiteUtil.executeUpdate(connection, String.format(sql_index, NAME_COLUMN, STATISTICS_PROXY_TABLE, NAME_COLUMN));
	}

	/**
	 * Loads the driver class, connects, and creates the table, the proxyNode column and the
	 * indexes; any SQLException becomes IllegalStateException for the constructor to catch.
	 */
	private void initPostgreSQL(String jdbcString) {
		try {
			// ClassNotFoundException means the PostgreSQL driver is not on the classpath and is
			// reported as IllegalStateException.
			Class.forName(POSTGRESQL_DRIVER);
			connection = DriverManager.getConnection(jdbcString);
			connection.setAutoCommit(false);
			SQLiteUtil.executeUpdate(connection, CREATE_TABLE_SQL);
			ensureProxyNodeColumn();
			createPostgreSQLIndexes();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(resourceManager.getMessage("InstanceAccessRecordManager.initPostgreSQLEnv.classNotFound"));
		} catch (SQLException e) {
			throw new IllegalStateException(resourceManager.getMessage("InstanceAccessRecordManager.getPostgreSQLConnection.occursException", e.getMessage()));
		}
	}

	/**
	 * 为 PostgreSQL 后端创建索引（如果不存在）。
	 *
	 * <p>为常用查询字段（accessTime、userName、instanceName、componentType、proxyNode）
	 * 建立索引。执行前先检查索引是否已存在，避免重复创建。</p>
	 */
	private void createPostgreSQLIndexes() {
		long start = System.currentTimeMillis();
		String accessTimeIndexName = buildIndexName(TABLE_NAME, ACCESS_TIME_COLUMN);
		// These CREATE INDEX statements have no IF NOT EXISTS, so each one runs only after
		// pg_indexes shows no index with that name.
		if (!indexExists(accessTimeIndexName)) {
			SQLiteUtil.executeUpdate(connection, "create INDEX " + accessTimeIndexName + " on " + TABLE_NAME + "(" + ACCESS_TIME_COLUMN + " DESC)");
		}
		String userNameIndexName = buildIndexName(TABLE_NAME, USER_NAME_COLUMN);
		if (!indexExists(userNameIndexName)) {
			// Unlike the SQLite indexes, only accessTime is descending here; the others are
			// ascending.
			SQLiteUtil.executeUpdate(connection, "create INDEX " + userNameIndexName + " on " + TABLE_NAME + "(" + USER_NAME_COLUMN + " ASC)");
		}
		String instanceNameIndexName = buildIndexName(TABLE_NAME, INSTANCE_NAME_COLUMN);
		if (!indexExists(instanceNameIndexName)) {
			SQLiteUtil.executeUpdate(connection, "create INDEX " + instanceNameIndexName + " on " + TABLE_NAME + "(" + INSTANCE_NAME_COLUMN + " ASC)");
		}
		String componentTypeIndexName = buildIndexName(TABLE_NAME, COMPONENT_TYPE_COLUMN);
		if (!indexExists(componentTypeIndexName)) {
			SQLiteUtil.executeUpdate(connection, "create INDEX " + componentTypeIndexName + " on " + TABLE_NAME + "(" + COMPONENT_TYPE_COLUMN + " ASC)");
		}
		String proxyNodeIndexName = buildIndexName(TABLE_NAME, PROXY_NODE_COLUMN);
		if (!indexExists(proxyNodeIndexName)) {
			SQLiteUtil.executeUpdate(connection, "create INDEX " + proxyNodeIndexName + " on " + TABLE_NAME + "(" + PROXY_NODE_COLUMN + " ASC)");
		}
		long end = System.currentTimeMillis();
		logger.debug("create index time cost :"+(end -start));
	}

	private String buildIndexName(String tableName, String column) {
		// Example: ("accessRecords", "userName") gives "username_accessrecords"; PostgreSQL stores
		// unquoted identifiers in lower case, so the lower-cased name matches what pg_indexes
		// returns.
		return (column + "_" + tableName).toLowerCase();
	}

	/**
	 * 检查指定名称的索引是否已存在于 PostgreSQL 系统目录中。
	 *
	 * @param indexName 要检查的索引名称
	 *
	 * @return true 表示索引已存在
	 */
	private boolean indexExists(String indexName) {
		// Looks the name up in PostgreSQL's pg_indexes catalog view; a null result set is treated
		// as no such index.
		String sql = "select * from pg_indexes where indexname='" + indexName + "'";
		ResultSet results = SQLiteUtil.executeQuery(connection,sql);
		if(results == null){
			return false;
		}
		try {
			// Any row at all means the index exists; the result set is closed in finally on every
			// path.
			while(results.next()){
				return true;
			}
			return false;
		} catch (SQLException e) {
			logger.warn(e.getMessage());
		}finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		// Reached only after a SQLException while reading rows, so a failed check reports that the
		// index does not exist.
		return false;
	}

	/**
	 * 为 accessRecords 表创建索引（SQLite 后端）。
	 *
	 * <p>为常用查询字段建立 DESC 索引。</p>
	 */
	private  void createIndexes() {
		long start = System.currentTimeMillis();
		// Each SQLite statement carries IF NOT EXISTS, so no existence check is needed here,
		// unlike the PostgreSQL path.
		SQLiteUtil.executeUpdate(connection, CREATE_ACCESS_TIME_INDEX_SQL);
		SQLiteUtil.executeUpdate(connection, CREATE_USER_NAME_INDEX_SQL);
		SQLiteUtil.executeUpdate(connection, CREATE_PROXY_NODE_INDEX_SQL);
		SQLiteUtil.executeUpdate(connection, CREATE_INSTANCE_NAME_INDEX_SQL);
		SQLiteUtil.executeUpdate(connection, CREATE_COMPONENT_TYPE_INDEX_SQL);
		long end = System.currentTimeMillis();
		logger.debug("create index time cost :"+(end -start));
	}

	/**
	 * 转义 SQL 字符串字面量中的单引号。
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes for the SQL literals assembled below: "O'Brien" becomes
		// "O''Brien"; a null value is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 记录一条服务访问记录。
	 *
	 * <p>调用线程仅将记录包装为任务提交到内部队列，
	 * 实际的数据库写入由后台线程（saveThread）异步完成。</p>
	 *
	 * @param record 要记录的访问记录，为 null 或管理器已停止时忽略
	 */
	@Override
	public void addInstanceAccessRecord(InstanceAccessRecord record) {
		// Null records and records offered while stopped are dropped without any log entry.
		if (null == record || stopped.get()) {
			return;
		}
		//加入到队列尾部，队列已满时阻塞等待
		InstanceAccessRecordInsertTask insertTask = new InstanceAccessRecordInsertTask(record);
		try {
			// offerTask blocks on a full queue instead of refusing, so the caller's thread waits
			// while 20000 tasks are pending.
			if (!offerTask(insertTask)) {
				logger.warn(resourceManager.getMessage("InstanceAccessRecordManager.addInstanceAccessRecord.failed"));
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting for queue space drops this record and logs it.
			logger.warn(resourceManager.getMessage("InstanceAccessRecordManager.addInstanceAccessRecord.occursException",e.getMessage()),e);
		}
	}

	/**
	 * 根据查询条件检索访问记录。
	 *
	 * <p>将 InstanceAccessQueryParameter 中的条件拼装为 SQL WHERE 子句，
	 * 支持按时间范围、代理节点、用户名、实例名、组件类型、接口类型等字段过滤。</p>
	 *
	 * @param parameter 查询参数
	 *
	 * @return 符合条件的访问记录列表，按时间倒序排列
	 */
	@Override
	public List<InstanceAccessRecord> getInstanceAccessRecord(InstanceAccessQueryParameter parameter) {
		List<InstanceAccessRecord> records = new ArrayList<>();
		if (parameter == null) {
			return records;
		}
		// A start time in the future cannot match any stored row, so an empty list is returned
		// without querying.
		if (System.currentTimeMillis() < parameter.startTime) {
			return records;
		}
		// Each template ends with " AND ", so any number of conditions can be appended; the
		// trailing " AND " is cut off before the WHERE clause is built.
		String equalTemplate =  "%s ='%s'" + AND_OPERATOR;
		String compareTemplate = ACCESS_TIME_COLUMN+ " %s %d" + AND_OPERATOR;
		StringBuilder sqlBuilder = new StringBuilder();
		//拼装sql
		if (parameter.startTime > 0) {
			// A startTime of 0 or below means no lower bound.
			sqlBuilder.append(String.format(compareTemplate, ">=",parameter.startTime));
		}
		if (parameter.endTime > 0) {
			// Only checked when endTime is positive; with startTime at 0 or below any positive
			// endTime passes.
			if (parameter.endTime < parameter.startTime) {
				return records;
			}
			sqlBuilder.append(String.format(compareTemplate, "<=",parameter.endTime));
		}
		if (StringUtils.isNotBlank(parameter.proxyNode)) {
			sqlBuilder.append(String.format(equalTemplate, PROXY_NODE_COLUMN,escapeSql(parameter.proxyNode)));
		}
		if (StringUtils.isNotBlank(parameter.userName)) {
			sqlBuilder.append(String.format(equalTemplate, USER_NAME_COLUMN,escapeSql(parameter.userName)));
		}
		// instanceName takes precedence: when it is set, the componentType and interfaceType
		// filters are not applied.
		if (StringUtils.isNotBlank(parameter.instanceName)) {
			sqlBuilder.append(String.format(equalTemplate, INSTANCE_NAME_COLUMN,escapeSql(parameter.instanceName)));
		} else {
			if (StringUtils.isNotBlank(parameter.componentType)) {
				sqlBuilder.append(String.format(equalTemplate, COMPONENT_TYPE_COLUMN,escapeSql(parameter.componentType)));
			}
			if (StringUtils.isNotBlank(parameter.interfaceType)) {
				sqlBuilder.append(String.format(equalTemplate, INTERFACE_TYPE_COLUMN,escapeSql(parameter.interfaceType)));
			}
		}
		// A negative offset is clamped to 0 by writing back into the caller's parameter object.
		if (parameter.startRecord < 0) {
			parameter.startRecord = 0;
		}
		String sql = SELECT_ALL_SQL;
		int sqlLength = sqlBuilder.length();
		// With no condition at all no query runs and the list stays empty, so SELECT_ALL_SQL is
		// never executed unfiltered.
		if (sqlLength > 0) {
			//去掉sql语句中最后生成的and
			sqlBuilder.delete(sqlLength-AND_OPERATOR.length(),sqlLength);
			String conditionStr = sqlBuilder.toString();
			sql = sql + " WHERE " + conditionStr;
			sql = sql + " order by " + ACCESS_TIME_COLUMN +  " DESC" ;
			// An expectCount of 0 or below means no LIMIT, so every matching row is returned.
			if (parameter.expectCount > 0) {
				sql = sql + " limit " + parameter.expectCount + " offset " +parameter.startRecord;
			}
			logger.debug("InstanceAccessRecordManager.getInstanceAccessRecord.sql:" + sql);
			records.addAll(queryRecords(sql));
		}
		return records;
	}

	/**
	 * 获取满足时间范围和用户名条件的记录总数。
	 *
	 * @param startTime 查询起始时间（毫秒时间戳，不限时传 -1）
	 * @param endTime   查询结束时间（毫秒时间戳，不限时传 -1）
	 * @param userName  用户名过滤，传 null 或空字符串表示不过滤
	 *
	 * @return 满足条件的记录总数，失败或无结果时返回 0
	 */
	@Override
	public int getTotalCount(long startTime, long endTime, String userName) {
		int result = 0;
		// A future start time returns 0 without querying.
		if (System.currentTimeMillis() < startTime) {
			return result;
		}
		String compareTemplate = ACCESS_TIME_COLUMN+ " %s %d" + AND_OPERATOR;
		StringBuilder sqlBuilder = new StringBuilder();
		if (startTime > 0) {
			sqlBuilder.append(String.format(compareTemplate, ">=",startTime));
		}
		if (endTime > 0) {
			if (endTime < startTime) {
				return result;
			}
			sqlBuilder.append(String.format(compareTemplate, "<=",endTime));
		}
		String equalTemplate =  "%s ='%s'" + AND_OPERATOR;
		if (!StringUtils.isEmpty(userName)) {
			sqlBuilder.append(String.format(equalTemplate, USER_NAME_COLUMN,escapeSql(userName)));
		}
		// Unlike getInstanceAccessRecord, no condition here means counting the whole table, which
		// is how the timer task asks for the total row count.
		String sql = COUNT_SQL;
		int sqlLength = sqlBuilder.length();
		if (sqlLength > 0) {
			sqlBuilder.delete(sqlLength-AND_OPERATOR.length(),sqlLength);
			String conditionStr = sqlBuilder.toString();
			sql = sql + " WHERE " + conditionStr;
			logger.debug("InstanceAccessRecordManager.getTotalCount.sql:" + sql);
		}
		ResultSet results = SQLiteUtil.executeQuery(connection, sql);
		if (results == null) {
			// A null result set is treated as a count of 0.
			return result;
		}
		try {
			while (results.next()) {
				// COUNT returns a single row; the value is read as text and parsed into an int.
				String value = results.getString(COUNT_COLUMN);
				result = Integer.parseInt(value);
			}
		} catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		logger.debug("InstanceAccessRecordManager.getTotalCount.query.from.database:" + result);
		return result;
	}

	/**
	 * 获取指定时间范围内出现过的所有去重用户名列表。
	 *
	 * @param startTime 查询起始时间（毫秒时间戳，不限时传 -1）
	 * @param endTime   查询结束时间（毫秒时间戳，不限时传 -1）
	 *
	 * @return 用户名列表；无数据时返回空列表
	 */
	@Override
	public List<String> getUsers(long startTime, long endTime) {
		List<String> result = new ArrayList<>();
		if (System.currentTimeMillis() < startTime) {
			return result;
		}
		String compareTemplate = ACCESS_TIME_COLUMN+ " %s %d" + AND_OPERATOR;
		StringBuilder sqlBuilder = new StringBuilder();
		if (startTime > 0) {
			sqlBuilder.append(String.format(compareTemplate, ">=",startTime));
		}
		if (endTime > 0) {
			if (endTime < startTime) {
				return result;
			}
			sqlBuilder.append(String.format(compareTemplate, "<=",endTime));
		}
		// Without a condition, no ORDER BY is added and the distinct names come back in database
		// order.
		String sql = SELECT_DISTINCT_USERS_SQL;
		int sqlLength = sqlBuilder.length();
		if (sqlLength > 0) {
			sqlBuilder.delete(sqlLength -AND_OPERATOR.length(), sqlLength);
			String conditionStr = sqlBuilder.toString();
			sql = sql + " WHERE " + conditionStr;
			sql += " order by " + USER_NAME_COLUMN;
			logger.debug("InstanceAccessRecordManager.getUsers.sql:" + sql);
		}
		ResultSet results = SQLiteUtil.executeQuery(connection, sql);
		if (results == null) {
			return result;
		}
		try {
			while (results.next()) {
				// A NULL userName appears as a null entry; clearOldRecords skips blank names.
				String value = results.getString(USER_NAME_COLUMN);
				result.add(value);
			}
		} catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		logger.debug("DefaultInstanceAccessRecordManager.getUsers.count.query.from.database:" + result.size());
		return result;
	}

	/**
	 * 获取各用户的访问次数统计（含汇总表中的历史数据）。
	 *
	 * @param startTime 统计起始时间（毫秒时间戳）
	 * @param endTime   统计结束时间（毫秒时间戳）
	 *
	 * @return Map，键为用户名，值为请求总次数
	 */
	@Override
	public Map<String, Integer> getUserRequestsStatistics(long startTime, long endTime) {
		long start = System.currentTimeMillis();
		// Both filters are null, so raw counts cover every user and the historical part comes from
		// queryUserStatistics.
		Map<String, Integer> result = getStatisticsWithSummary(startTime,endTime,USER_NAME_COLUMN, null, null);
		long end = System.currentTimeMillis();
		long cost = end -start;
		logger.debug("getUserRequestsStatistics cost " + cost + " ms. startTime :" + startTime + ". endTime :" + endTime + ". result count:" + result.size());
		return  result;
	}

	/**
	 * 获取指定时间范围内出现过的所有去重代理节点列表。
	 *
	 * @param startTime 查询起始时间（毫秒时间戳，不限时传 -1）
	 * @param endTime   查询结束时间（毫秒时间戳，不限时传 -1）
	 *
	 * @return 代理节点列表，不含空值和 "unknown"；无数据时返回空列表
	 */
	@Override
	public List<String> getProxyNodes(long startTime, long endTime) {
		List<String> result = new ArrayList<>();
		// A future start time returns an empty list without querying.
		if (System.currentTimeMillis() < startTime) {
			return result;
		}
		String compareTemplate = ACCESS_TIME_COLUMN + " %s %d" + AND_OPERATOR;
		StringBuilder sqlBuilder = new StringBuilder();
		if (startTime > 0) {
			sqlBuilder.append(String.format(compareTemplate, ">=", startTime));
		}
		if (endTime > 0) {
			if (endTime < startTime) {
				return result;
			}
			sqlBuilder.append(String.format(compareTemplate, "<=", endTime));
		}
		String sql = SELECT_DISTINCT_PROXY_NODES_SQL;
		int sqlLength = sqlBuilder.length();
		if (sqlLength > 0) {
			sqlBuilder.delete(sqlLength - AND_OPERATOR.length(), sqlLength);
			String conditionStr = sqlBuilder.toString();
			sql = sql + " WHERE " + conditionStr;
			sql += " order by " + PROXY_NODE_COLUMN;
			logger.debug("InstanceAccessRecordManager.getUsers.sql:" + sql);
		}
		ResultSet results = SQLiteUtil.executeQuery(connection, sql);
		if (results == null) {
			return result;
		}
		try {
			while (results.next()) {
				String value = results.getString(PROXY_NODE_COLUMN);
				// Blank values and the literal "unknown" are left out, so the timer task never
				// builds per-node summaries for them.
				if (StringUtils.isNotBlank(value) && !(value.equals("unknown"))) {
					result.add(results.getString(PROXY_NODE_COLUMN));
				}
			}
		} catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		logger.debug("DefaultInstanceAccessRecordManager.getProxyNodes.count.query.from.database:" + result.size());
		return result;
	}

	/**
	 * 获取各代理节点的访问次数统计（含汇总表中的历史数据）。
	 *
	 * @param startTime 统计起始时间（毫秒时间戳）
	 * @param endTime   统计结束时间（毫秒时间戳）
	 *
	 * @return Map，键为代理节点，值为请求总次数
	 */
	@Override
	public Map<String, Integer> getProxyNodeRequestsStatistics(long startTime,long endTime) {
		long start = System.currentTimeMillis();
		// "All" is not a node name: queryRawStatistics turns it into proxyNode != 'unknown', and
		// because userName is null, history comes from queryProxyNodeStatistics.
		Map<String, Integer> result = getStatisticsWithSummary(startTime, endTime, PROXY_NODE_COLUMN, null, "All");
		long end = System.currentTimeMillis();
		long cost = end - start;
		logger.debug("getProxyNodeRequestsStatistics cost " + cost + " ms. startTime :" + startTime + ". endTime :" + endTime + ". result count:" + result.size());
		return result;
	}

	/**
	 * 获取各服务实例的访问次数统计（含汇总表中的历史数据）。
	 *
	 * @param startTime 统计起始时间（毫秒时间戳）
	 * @param endTime   统计结束时间（毫秒时间戳）
	 * @param userName  可选的用户名过滤，传 null 时统计所有用户
	 * @param proxyNode 可选的代理节点过滤，传 null 时统计所有节点
	 *
	 * @return Map，键为实例名称，值为请求总次数
	 */
	@Override
	public Map<String, Integer> getInstanceRequestsStatistics(long startTime, long endTime,String userName,String proxyNode) {
		long start = System.currentTimeMillis();
		Map<String, Integer> result = getStatisticsWithSummary(startTime, endTime, INSTANCE_NAME_COLUMN, userName, proxyNode);
		long end = System.currentTimeMillis();
		long cost = end - start;
		logger.debug("getInstanceRequestsStatistics cost " + cost + " ms. startTime :" + startTime + ". endTime :" + endTime + ". result count:" + result.size());
		return result;
	}

	/**
	 * 获取各组件类型的访问次数统计（含汇总表中的历史数据）。
	 *
	 * @param startTime 统计起始时间（毫秒时间戳）
	 * @param endTime   统计结束时间（毫秒时间戳）
	 * @param userName  可选的用户名过滤，传 null 时统计所有用户
	 * @param proxyNode 可选的代理节点过滤，传 null 时统计所有节点
	 *
	 * @return Map，键为组件类型，值为请求总次数
	 */
	@Override
	public Map<String, Integer> getComponentRequestsStatistics(long startTime, long endTime,String userName,String proxyNode) {
		long start = System.currentTimeMillis();
		Map<String, Integer> result = getStatisticsWithSummary(startTime, endTime, COMPONENT_TYPE_COLUMN, userName, proxyNode);
		long end = System.currentTimeMillis();
		long cost = end - start;
		logger.debug("getComponentRequestsStatistics cost " + cost + " ms. startTime :" + startTime + ". endTime :" + endTime + ". result count:" + result.size());
		return result;
	}

	/**
	 * 在原始查询结果基础上，合并统计汇总表中的历史数据，生成完整的统计结果。
	 *
	 * <p>根据传入的维度列名（columnName）选择合适的汇总数据：
	 * <ul>
	 *   <li>componentType 或 instanceName（statistics 表存在时）→ 与 loadStatistics 加载的历史汇总累加</li>
	 *   <li>userName（statistics_all 表存在时）→ 与 statistics 表按用户累加的结果合并</li>
	 *   <li>proxyNode（statistics_proxy 表存在时）→ 与 statistics_proxy 表按节点累加的结果合并</li>
	 *   <li>其他情况 → 仅返回 queryRawStatistics 的原始结果</li>
	 * </ul></p>
	 *
	 * @param startTime  查询起始时间（毫秒时间戳）
	 * @param endTime    查询结束时间（毫秒时间戳）
	 * @param columnName 统计维度列名（userName、proxyNode、componentType、instanceName）
	 * @param userName   可选的用户名过滤
	 * @param proxyNode  可选的代理节点过滤
	 *
	 * @return 统计结果 Map，键为维度值，值为请求次数（已含历史汇总累加）
	 */
	private Map<String, Integer> getStatisticsWithSummary(long startTime, long endTime, String columnName, String userName, String proxyNode) {
		Map<String, Integer> HisStatistic;
		// Raw counts are taken with -1 for both times, that is over every row still in
		// accessRecords, with the same user and node filters.
		Map<String, Integer> result = queryRawStatistics(-1,-1, columnName, userName,proxyNode);//原始accessRecord表中的记录

		// The existence of the statistics table alone gates both the component and instance
		// branches, although loadStatistics may read statistics_all or statistics_proxy depending
		// on the filters.
		boolean isComponentOrInstance = SQLiteUtil.isTableExisted(connection, STATISTICS_TABLE);
		if (COMPONENT_TYPE_COLUMN.equalsIgnoreCase(columnName) && isComponentOrInstance) {
			// loadStatistics chooses its table by filter: a user first, then a proxy node,
			// otherwise the global table.
			HisStatistic = loadStatistics(userName, proxyNode, COMPONENT_TYPE);//汇总表中的记录
			return mergeStatistics(HisStatistic, result);
		} else if (INSTANCE_NAME_COLUMN.equalsIgnoreCase(columnName) && isComponentOrInstance) {
			HisStatistic = loadStatistics(userName, proxyNode, INSTANCE_TYPE);//汇总表中的记录
			return mergeStatistics(HisStatistic, result);
		} else if (USER_NAME_COLUMN.equalsIgnoreCase(columnName) && SQLiteUtil.isTableExisted(connection, STATISTICS_ALL_TABLE)) {
			// This branch is gated on statistics_all, but its historical counts are summed from
			// the per-user statistics table.
			HisStatistic = queryUserStatistics();
			return mergeStatistics(HisStatistic, result);
		} else if (PROXY_NODE_COLUMN.equalsIgnoreCase(columnName) && SQLiteUtil.isTableExisted(connection, STATISTICS_PROXY_TABLE)) {
			HisStatistic = queryProxyNodeStatistics();
			return mergeStatistics(HisStatistic, result);
		}
		// Any other column, or a missing summary table, yields raw counts only.
		return result;
	}

	/**
	 * Groups accessRecords by columnName and counts rows per value, with optional time, user and
	 * proxy-node filters built like the other queries.
	 */
	private Map<String, Integer> queryRawStatistics(long startTime, long endTime, String columnName, String userName,String proxyNode) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		// A future start time returns an empty map.
		if (System.currentTimeMillis() < startTime) {
			return result;
		}
		String equalTemplate =  "%s ='%s'" + AND_OPERATOR;
		String compareTemplate = ACCESS_TIME_COLUMN+ " %s %d" + AND_OPERATOR;
		StringBuilder sqlBuilder = new StringBuilder();
		if (startTime > 0) {
			sqlBuilder.append(String.format(compareTemplate, ">=",startTime));
		}
		if (endTime > 0) {
			if (endTime < startTime) {
				return result;
			}
			sqlBuilder.append(String.format(compareTemplate, "<=",endTime));
		}
		if (StringUtils.isNotBlank(userName)) {
			sqlBuilder.append(String.format(equalTemplate, USER_NAME_COLUMN,escapeSql(userName)));
		}
		if (StringUtils.isNotBlank(proxyNode)) {
			if (proxyNode.equals("All")) {
				// "All" selects every node except 'unknown'; rows whose proxyNode is NULL also
				// fail a != comparison in SQL and are left out.
				sqlBuilder.append(String.format("%s !='%s'" + AND_OPERATOR, PROXY_NODE_COLUMN, "unknown"));
			} else {
				sqlBuilder.append(String.format(equalTemplate, PROXY_NODE_COLUMN, escapeSql(proxyNode)));
			}
		}
		// columnName goes into the SQL text as given; callers pass only the column constants of
		// this class.
		String sql = String.format(STATISTICS_SQL_FORMAT,columnName);
		int sqlLength = sqlBuilder.length();
		if (sqlLength > 0) {
			sqlBuilder.delete(sqlLength-AND_OPERATOR.length(),sqlLength);
			String conditionStr = sqlBuilder.toString();
			sql = sql + " WHERE " + conditionStr;
		}
		// Example: componentType with user bob gives "SELECT componentType,COUNT(*) as count from
		// accessRecords WHERE userName ='bob' group by componentType order by componentType".
		sql = sql + " group by " + columnName;
		sql = sql + " order by " + columnName;
		logger.debug("DefaultInstanceAccessRecordManager.getStatistics.sql:" + sql);

		ResultSet results = SQLiteUtil.executeQuery(connection, sql);
		if (results == null) {
			return result;
		}
		try {
			while (results.next()) {
				String key = results.getString(columnName);
				// Groups whose value is NULL or empty are not put in the map, so those rows are
				// not counted in any statistic.
				if (key != null && key.length() > 0) {
					result.put(key, results.getInt(COUNT_COLUMN));
				}
			}
		}catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 将两个统计结果 Map 合并为一个，相同维度值的次数累加。
	 *
	 * <p>汇总统计表保存已清理记录的历史数据，原始 accessRecords 表保存尚未汇总的数据。
	 * 合并时，相同 key 的值相加，不同 key 直接合入结果。</p>
	 *
	 * @param hisMap 历史汇总数据（来自 statistics / statistics_all / statistics_proxy 表）
	 * @param curMap 当前数据（来自 accessRecords 表聚合）
	 *
	 * @return 合并后的统计结果，key 为维度值，value 为累计次数
	 */
	private Map<String, Integer> mergeStatistics(final Map<String, Integer> hisMap, Map<String, Integer> curMap){
		// Starts from a copy of the history, so keys found only in the history keep their
		// historical counts.
		final Map<String, Integer> result = new HashMap<>();
		result.putAll(hisMap);
		IterableUtil.iterate(curMap.entrySet(), new IterableUtil.Visitor<Map.Entry<String,Integer>>() {
			@Override
			public boolean visit(Map.Entry<String, Integer> entry) {
				String key = entry.getKey();
				if (hisMap.containsKey(key)) {
					// Example: history {map=5} and current {map=3, wms=2} give {map=8, wms=2}.
					int num = hisMap.get(key) + entry.getValue();
					result.put(key,num);
				} else {
					result.put(entry.getKey(),entry.getValue());
				}
				return false;
			}
		});
		return result;
	}

	/**
	 * 从统计汇总表（statistics、statistics_all、statistics_proxy）中加载预计算的历史统计数据。
	 *
	 * <p>根据 userName、proxyNode 和 dimType 的组合选择合适的表和查询条件：
	 * <ul>
	 *   <li>userName 非空 → 查 STATISTICS_TABLE（按用户+维度）</li>
	 *   <li>proxyNode 非空 → 查 STATISTICS_PROXY_TABLE（按节点+维度）</li>
	 *   <li>都为空 → 查 STATISTICS_ALL_TABLE（全局汇总）</li>
	 * </ul></p>
	 *
	 * @param userName  可选的用户名过滤
	 * @param proxyNode 可选的代理节点过滤
	 * @param dimType   统计维度类型（0=组件类型, 1=实例）
	 *
	 * @return Map，键为维度值，value 为累计次数；查询失败时返回空 Map
	 */
	private Map<String, Integer> loadStatistics(String userName, String proxyNode, int dimType) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		String sql = null;
		// When both a user and a proxy node are given, the user wins and the proxy node is
		// ignored.
		if (StringUtils.isNotBlank(userName)) {
			// Example: user bob and dimType 1 give "SELECT name,count from statistics WHERE type=1
			// AND userName='bob'".
			sql = String.format(ClearDBFileTask.SELECT_STATISTICS_RESULT_SQL, STATISTICS_TABLE, dimType) + " AND userName='" + escapeSql(userName) +"'";
		} else if (StringUtils.isNotBlank(proxyNode)) {
			sql = String.format(ClearDBFileTask.SELECT_STATISTICS_RESULT_SQL, STATISTICS_PROXY_TABLE, dimType) + " AND " + PROXY_NODE_COLUMN + "='" + escapeSql(proxyNode) +"'";
		} else {
			sql = String.format(ClearDBFileTask.SELECT_STATISTICS_RESULT_SQL, STATISTICS_ALL_TABLE, dimType);
		}
		ResultSet results = SQLiteUtil.executeQuery(connection, sql);
		if (results == null) {
			return result;
		}
		try {
			while (results.next()) {
				String key = results.getString(NAME_COLUMN);
				int value = results.getInt(COUNT_COLUMN);
				// If a name appears in several rows, the last row read overwrites the earlier ones
				// instead of being added to them.
				result.put(key, value);
			}
		}catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 查询 statistics 汇总表的历史数据，返回各用户的请求统计。
	 *
	 * <p>将组件维度（type=0）的记录按用户名分组并累加 count，得到每个用户的历史请求总次数。</p>
	 *
	 * @return Map，键为用户名，值为该用户的历史请求总次数
	 */
	private Map<String, Integer> queryUserStatistics() {
		Map<String, Integer> result = new HashMap<String, Integer>();
		// Both type 0 and type 1 rows are built from the same deleted records, so summing only
		// type 0 counts each request once per user.
		String sql = "SELECT " + USER_NAME_COLUMN + ",SUM(count) as " + SUM_COLUMN + " from statistics WHERE type=0 group by " + USER_NAME_COLUMN;
		ResultSet results = SQLiteUtil.executeQuery(connection, sql);
		if (results == null) {
			return result;
		}
		try {
			while (results.next()) {
				String key = results.getString(USER_NAME_COLUMN);
				int value = results.getInt(SUM_COLUMN);
				result.put(key, value);
			}
		}catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 查询 statistics_proxy 汇总表的历史数据，返回各代理节点的请求统计。
	 *
	 * <p>与 queryUserStatistics 类似，将组件维度（type=0）的记录按节点名分组累加。</p>
	 *
	 * @return Map，键为代理节点，值为该节点的历史请求总次数
	 */
	private Map<String, Integer> queryProxyNodeStatistics() {
		Map<String, Integer> result = new HashMap<String, Integer>();
		// Same reasoning as queryUserStatistics: only type 0 rows are summed so each request is
		// counted once per node.
		String sql = "SELECT " + PROXY_NODE_COLUMN + ",SUM(count) as " + SUM_COLUMN + " from statistics_proxy WHERE type=0 group by " + PROXY_NODE_COLUMN;
		ResultSet results = SQLiteUtil.executeQuery(connection, sql);
		if (results == null) {
			return result;
		}
		try {
			while (results.next()) {
				String key = results.getString(PROXY_NODE_COLUMN);
				int value = results.getInt(SUM_COLUMN);
				result.put(key, value);
			}
		}catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				results.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 执行 SQL 查询并将结果集映射为 InstanceAccessRecord 列表。
	 *
	 * <p>遍历 ResultSet 中每行数据，逐列提取 userName、remoteAddress、accessTime、
	 * method、requestURL、queryString、instanceName、componentType、interfaceType、
	 * responseCode、proxyNode 等字段值，封装为 InstanceAccessRecord 对象返回。</p>
	 *
	 * @param sql 完整的 SQL 查询语句
	 *
	 * @return InstanceAccessRecord 列表；查询失败或无结果时返回空列表
	 */
	private List<InstanceAccessRecord> queryRecords(String sql) {
		List<InstanceAccessRecord> result = new ArrayList<>();
		// A null result set, which the query helper can return, is treated as no rows.
		ResultSet resultSet = SQLiteUtil.executeQuery(connection, sql);
		if (resultSet == null) {
			return result;
		}
		try {
			while (resultSet.next()) {
				InstanceAccessRecord record = new InstanceAccessRecord();
				record.userName = resultSet.getString(USER_NAME_COLUMN);
				record.remoteAddress = resultSet.getString("remoteAddress");
				record.accessTime = resultSet.getLong(ACCESS_TIME_COLUMN);
				record.method = resultSet.getString("method");
				record.requestURL = resultSet.getString("requestURL");
				record.queryString = resultSet.getString("queryString");
				record.instanceName = resultSet.getString(INSTANCE_NAME_COLUMN);
				record.componentType = resultSet.getString(COMPONENT_TYPE_COLUMN);
				record.interfaceType = resultSet.getString("interfaceType");
				// getInt returns 0 for an SQL NULL, so a missing response code reads back as 0.
				record.responseCode = resultSet.getInt("responseCode");
				record.proxyNode = resultSet.getString("proxyNode");

				result.add(record);
			}
		} catch (SQLException e) {
			logger.warn(e.getMessage());
		} finally {
			try {
				resultSet.close();
			} catch (SQLException e) {
				logger.warn(e.getMessage());
			}
		}
		logger.debug("InstanceAccessRecordManager.getInstanceAccessRecord.recordCount.query.form.database:" + result.size());
		return result;
	}

	/**
	 * Positions 0 to 10 of the array map to placeholders 1 to 11 of INSERT_SQL; a null or empty
	 * array or a null statement adds nothing.
	 */
	private void bindRecord(String[] records, PreparedStatement preparedStatement) throws SQLException {
		int size = 0;
		if (records == null || (size = records.length) <= 0 || preparedStatement == null) {
			return;
		}
		for (int i = 0; i < size; i++) {
			// sql的索引从1开始
			int index = i + 1;
			// Position 2 is accessTime: empty text binds 1, anything else must parse as a long or
			// a NumberFormatException escapes.
			if (i == 2) {
				long defaultValue = 1;
				String value = records[i];
				if (value.isEmpty()) {
					defaultValue = 1;
				} else {
					defaultValue = Long.valueOf(value);
				}
				preparedStatement.setLong(index, defaultValue);
			} else if (i == 9) {
				int defaultValue = 200;
				String value = records[i];
				if (value.isEmpty()) {
					defaultValue = 200;
				} else {
					defaultValue = Integer.valueOf(value);
				}
				preparedStatement.setInt(index, defaultValue);
			} else {
				preparedStatement.setString(index, records[i]);
			}
		}
		// Each call adds one row to the batch; flushRecords runs the batch and commits once.
		preparedStatement.addBatch();
	}


	// 释放资源
	@Override
	public void dispose() {
		// Setting stopped first stops new records from being queued and ends the save loop after
		// its current iteration. The thread is interrupted only when it is probably blocked in
		// take() (queue empty), or when it holds a taken task. Otherwise it ends after its current
		// iteration, and join waits for it. Tasks still queued are written by flushPending.
		stopped.set(true);
		// Cancelling first stops further cleanup runs before the connection is closed;
		// Timer.cancel does not stop a run already in progress, which the lock below waits out.
		if (clearTimer != null) {
			clearTimer.cancel();
			clearTimer = null;
		}
		if (saveThread != null) {
			if (taskQueue.isEmpty() || currentTask != null) {
				saveThread.interrupt();
			}
			try {
				// join waits for the save loop to end; if the disposing thread is itself
				// interrupted, the wait is abandoned and disposal continues.
				saveThread.join();
			} catch (InterruptedException e) {
				logger.debug("Thread " + saveThread.getName() + " is still running");
			} finally{
				saveThread = null;
			}
		}

		try {
			// Taking the lock makes the final flush and the close wait for any cleanup phase that
			// is still holding it.
			lock.lock();
			flushPending();
			SQLiteUtil.close(connection);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Set only by initSQLite, so it stays null on the PostgreSQL path and dispose skips cancelling
	 * it.
	 */
	private Timer clearTimer = null;
	private static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";
	/**
	 * Ends with a slash; initSQLite strips exactly this prefix and puts the slash back on systems
	 * whose paths start with it.
	 */
	private static final String SQLITE_URL_PREFIX = "jdbc:sqlite:/";
	// 每隔15分钟进行检查
	private static final int CLEAR_PERIOD_SECONDS = 900;
	// clear instance access record table so that the record count is not bigger than MAX_RECORD_COUNT
	private static final int MAX_RECORD_COUNT = 40000;
	// 汇总表名
	private static final String STATISTICS_ALL_TABLE = "statistics_all";
	private static final String STATISTICS_TABLE = "statistics";
	private static final String STATISTICS_PROXY_TABLE = "statistics_proxy";
	private static final String NAME_COLUMN = "name";
	private static final String TYPE_COLUMN = "type";

	/**
	 * Runs on the timer thread: when the table exceeds MAX_RECORD_COUNT rows it picks a cutoff
	 * time, turns the rows before it into summary counts, deletes them, and merges those counts
	 * into the summary tables.
	 */
	private class ClearDBFileTask extends TimerTask {

		/**
		 * Overwritten on every run that decides to clear, before clearOldRecords reads it.
		 */
		private long cutoffTime = System.currentTimeMillis();

		/*----- 删除历史记录相关sql语句 start-----*/
		private static final String DELETE_OLD_RECORDS_SQL = "DELETE FROM %s WHERE %s < %d";
		/*----- 汇总功能相关sql语句 start -----*/
		public static final String SELECT_STATISTICS_RESULT_SQL = "SELECT name,count from %s WHERE type=%d";
		/**
		 * The insert statements are used for names not yet present in the chosen summary table,
		 * the update templates for names already there.
		 */
		private static final String INSERT_STATISTICS_SQL = "INSERT INTO " + STATISTICS_TABLE +
				" (name, count, type, userName) VALUES (?,?,?,?);";
		private static final String INSERT_STATISTICS_ALL_SQL = "INSERT INTO " + STATISTICS_ALL_TABLE +
				" (name, count, type) VALUES (?,?,?);";
		private static final String INSERT_STATISTICS_PROXY_SQL = "INSERT INTO " + STATISTICS_PROXY_TABLE +
				" (name, count, type,proxyNode) VALUES (?,?,?,?);";
		/**
		 * UPDATE writes an absolute count, not an increment; mergeStatisticCounts computes it as
		 * the stored count plus the new count.
		 */
		private static final String UPDATE_STATISTICS_SQL = "UPDATE " + STATISTICS_TABLE + " SET count=%d WHERE " +
				NAME_COLUMN + "='%s' AND " + TYPE_COLUMN + "=%d AND " + USER_NAME_COLUMN + "='%s'";
		private static final String UPDATE_STATISTICS_ALL_SQL = "UPDATE " + STATISTICS_ALL_TABLE + " SET count=%d WHERE " +
				NAME_COLUMN + "='%s' AND " + TYPE_COLUMN + "=%d";
		private static final String UPDATE_STATISTICS_PROXY_SQL = "UPDATE " + STATISTICS_PROXY_TABLE + " SET count=%d WHERE " +
				NAME_COLUMN + "='%s' AND " + TYPE_COLUMN + "=%d" + " AND proxyNODE='%s'";
		/*----- 汇总功能相关sql语句 end -----*/

		/**
		 * 删除 cutoffTime 之前的历史请求记录，仅删除时间过期的记录。
		 * 当 accessRecords 表中没有任何过期记录时，此次删除操作无效。
		 */
		private void deleteOldRecords() {
			// Example: cutoffTime 5000 gives "DELETE FROM accessRecords WHERE accessTime < 5000".
			String oldRecordsDeletionSQL = String.format(DELETE_OLD_RECORDS_SQL, TABLE_NAME, ACCESS_TIME_COLUMN, cutoffTime);
			int count = SQLiteUtil.executeUpdate(connection, oldRecordsDeletionSQL);
			// Zero deleted rows is logged only at debug level.
			if (count == 0) {
				logger.debug("ClearDBFileTask.deleteOldRecord.faild,the sql statement is: " + oldRecordsDeletionSQL);
			}
		}

		/**
		 * 将最新一轮的数据和历史数据汇总保存，合并更新到statistics_all表中。
		 * @param componentMap 组件维度数据
		 * @param instanceMap 实例维度数据
		 */
		private void mergeAndSaveStatistics(Map<String, Integer> componentMap, Map<String, Integer> instanceMap){
			// Merges the global component counts and instance counts into statistics_all, each
			// against the stored counts for its own type.
			Map<String, Integer> hisStatistic = loadStatistics(null, null, COMPONENT_TYPE);
			mergeStatisticCounts(null, null, COMPONENT_TYPE, hisStatistic, componentMap);
			clearMap(hisStatistic);
			hisStatistic = loadStatistics(null, null, INSTANCE_TYPE);
			mergeStatisticCounts(null, null, INSTANCE_TYPE, hisStatistic, instanceMap);
			clearMap(hisStatistic);
		}

		/**
		 * Splits new counts into inserts for names not yet stored and updates holding stored plus
		 * new: history {map=5} and new {map=3, wms=2} give update map=8 and insert wms=2; null or
		 * non-positive new counts are skipped.
		 */
		private void mergeStatisticCounts(String userName, String proxyNode, int type, Map<String, Integer> hisStatistic, Map<String, Integer> curStatistic){
			final Map<String, Integer> updateMap = new HashMap<String, Integer>();
			final Map<String, Integer> insertMap = new HashMap<String, Integer>();
			final Map<String, Integer> hisStatisticMap = hisStatistic;
			IterableUtil.iterate(curStatistic.entrySet(),new IterableUtil.Visitor<Map.Entry<String,Integer>>(){

				@Override
				public boolean visit(Map.Entry<String, Integer> entry) {
					String key = entry.getKey();
					Integer value = entry.getValue();
					if(value != null && value.intValue()>0){
						if(!hisStatisticMap.containsKey(key)){
							insertMap.put(entry.getKey(),value);
						}else{
							Integer cur = hisStatisticMap.get(key);
							// A null or non-positive stored count is not added, so the update
							// writes just the new count.
							if(cur != null && cur.intValue()>0){
								value += cur.intValue();
							}
							updateMap.put(key,value);
						}
					}
					return false;
				}
			});
			// Only the writes are locked; the split above runs without the lock because it touches
			// only local maps.
			lock.lock();
			try{
				insertStatistics(userName, proxyNode, type, insertMap);
				insertMap.clear();
				updateStatistics(userName, proxyNode, type, updateMap);
				updateMap.clear();
			}finally {
				lock.unlock();
			}
		}

		/**
		 * Picks the table with the same precedence as loadStatistics (user, then proxy node, then
		 * global), adds one batch row per entry and commits once.
		 */
		private void insertStatistics(String userName, String proxyNode, int type, Map<String, Integer> insertMap) {
			PreparedStatement preparedStatement = null;
			try {
				Iterator<Map.Entry<String, Integer>> iterator = insertMap.entrySet().iterator();
				if (StringUtils.isNotBlank(userName)) {
					preparedStatement = connection.prepareStatement(INSERT_STATISTICS_SQL);
					while (iterator.hasNext()) {
						Map.Entry<String, Integer> entry = iterator.next();
						addStatisticsBatch(entry.getKey(), entry.getValue(), type, userName, preparedStatement);
					}
				} else if (StringUtils.isNotBlank(proxyNode)) {
					preparedStatement = connection.prepareStatement(INSERT_STATISTICS_PROXY_SQL);
					while (iterator.hasNext()) {
						Map.Entry<String, Integer> entry = iterator.next();
						addStatisticsBatch(entry.getKey(), entry.getValue(), type, proxyNode, preparedStatement);
					}
				} else {
					preparedStatement = connection.prepareStatement(INSERT_STATISTICS_ALL_SQL);
					while (iterator.hasNext()) {
						Map.Entry<String, Integer> entry = iterator.next();
						addStatisticsBatch(entry.getKey(), entry.getValue(), type, preparedStatement);
					}
				}
				// With an empty map the batch is empty and the commit changes nothing.
				preparedStatement.executeBatch();
				connection.commit();
				preparedStatement.clearBatch();
			} catch (RuntimeException e) {
				logger.warn(e.getMessage(),e);
			} catch (SQLException e) {
				logger.warn(e.getMessage(),e);
			} finally {
				if (preparedStatement != null) {
					SQLiteUtil.close(preparedStatement);
				}
			}
		}

		/**
		 * Runs one UPDATE per entry through SQLiteUtil.executeUpdate, choosing the table with the
		 * same user, proxy node, global precedence.
		 */
		private void updateStatistics(String userName, String proxyNode, int type, Map<String, Integer> updateMap){
			Iterator<Map.Entry<String, Integer>> iterator = updateMap.entrySet().iterator();
			if (StringUtils.isNotBlank(userName)) {
				while (iterator.hasNext()) {
					Map.Entry<String, Integer> currentEntry = iterator.next();
					// Example: count 8, name map, type 0 and user bob give "UPDATE statistics SET
					// count=8 WHERE name='map' AND type=0 AND userName='bob'".
					String sql = String.format(UPDATE_STATISTICS_SQL, currentEntry.getValue(), escapeSql(currentEntry.getKey()), type, escapeSql(userName));
					SQLiteUtil.executeUpdate(connection, sql);
				}
			} else if (StringUtils.isNotBlank(proxyNode)) {
				while (iterator.hasNext()) {
					Map.Entry<String, Integer> currentEntry = iterator.next();
					String sql = String.format(UPDATE_STATISTICS_PROXY_SQL, currentEntry.getValue(), escapeSql(currentEntry.getKey()), type, escapeSql(proxyNode));
					SQLiteUtil.executeUpdate(connection, sql);
				}
			} else {
				while (iterator.hasNext()) {
					Map.Entry<String, Integer> currentEntry = iterator.next();
					String sql = String.format(UPDATE_STATISTICS_ALL_SQL, currentEntry.getValue(), escapeSql(currentEntry.getKey()), type);
					SQLiteUtil.executeUpdate(connection, sql);
				}
			}
		}
		/**
		 * Three-column form for statistics_all, which has no owner column.
		 */
		private void addStatisticsBatch(String name, long count, int type,PreparedStatement preparedStatement) throws SQLException {
			bindStatisticRow(name, count, type, preparedStatement);
			preparedStatement.addBatch();
		}

		/**
		 * ownerName goes into the fourth placeholder, which is the userName or proxyNode column
		 * depending on the statement prepared by the caller.
		 */
		private void addStatisticsBatch(String name, long count, int type, String ownerName, PreparedStatement preparedStatement) throws SQLException {
			bindStatisticRow(name, count, type, preparedStatement);
			preparedStatement.setString(4, ownerName);
			preparedStatement.addBatch();
		}


		private void bindStatisticRow(String name, long count, int type,PreparedStatement preparedStatement) throws SQLException {
			preparedStatement.setString(1, name);
			preparedStatement.setLong(2, count);
			preparedStatement.setInt(3, type);
		}

		/**
		 * For each owner (a user, or a proxy node when isProxy is true), loads that owner's stored
		 * counts for the type, merges the new counts into them, then empties the inner map.
		 */
		private void saveGroupedStatistics(Map<String, Map<String, Integer>> stats, int type, boolean isProxy) {
			for (Map.Entry<String, Map<String,Integer>> entry : stats.entrySet()) {
				String key = entry.getKey();
				if (isProxy) {
					mergeStatisticCounts(null, key, type, loadStatistics(null, key, type), entry.getValue());
				} else {
					mergeStatisticCounts(key, null, type, loadStatistics(key, null, type), entry.getValue());
				}
				entry.getValue().clear();
			}
		}

		/**
		 * Phase one, under the lock, collects counts for every row up to cutoffTime and deletes
		 * the old rows, so no batch insert can run in between; phase two writes the summaries
		 * outside that lock, with short locks per write.
		 */
		private void clearOldRecords() {
			long start = System.currentTimeMillis();
			logger.debug("excute clear instance access record start.");
			Map<String, Integer> componentSummaryStat = null;
			Map<String, Integer> instanceSummaryStat = null;
			Map<String, Map<String, Integer>> userStat = null;
			Map<String, Map<String, Integer>> instanceStat = null;
			Map<String, Map<String, Integer>> proxyStat = null;
			Map<String, Map<String, Integer>> proxyInstanceStat = null;

			// 持锁收集待汇总的数据并删除过期记录
			lock.lock();
			try {
				List<String> users = null;
				// Users with rows up to the cutoff; blank names are skipped below and get no
				// per-user summary.
				users = getUsers(-1,cutoffTime);
				componentSummaryStat = queryRawStatistics(-1, cutoffTime, COMPONENT_TYPE_COLUMN, null, null);
				instanceSummaryStat = queryRawStatistics(-1, cutoffTime, INSTANCE_NAME_COLUMN, null, null);
				userStat = new HashMap<String, Map<String, Integer>>();
				instanceStat = new HashMap<String, Map<String, Integer>>();
				for (String user : users) {
					if (StringUtils.isBlank(user)) {
						continue;
					}
					// Each user gets two maps, component counts and instance counts, saved later
					// as type 0 and type 1.
					userStat.put(user, queryRawStatistics(-1,cutoffTime,COMPONENT_TYPE_COLUMN,user,null));
					instanceStat.put(user,queryRawStatistics(-1,cutoffTime,INSTANCE_NAME_COLUMN,user,null));
				}
				// getProxyNodes already leaves out blank and "unknown" nodes.
				List<String> proxyNodes = getProxyNodes(-1, cutoffTime);
				proxyStat = new HashMap<String, Map<String, Integer>>();
				proxyInstanceStat = new HashMap<String, Map<String, Integer>>();
				for (String node : proxyNodes) {
					proxyStat.put(node, queryRawStatistics(-1, cutoffTime, COMPONENT_TYPE_COLUMN, null, node));
					proxyInstanceStat.put(node, queryRawStatistics(-1, cutoffTime, INSTANCE_NAME_COLUMN, null, node));
				}
				deleteOldRecords();
			}catch (RuntimeException e){
				logger.debug(e.getMessage(), e);
			}finally {
				lock.unlock();
			}
			if (componentSummaryStat != null && instanceSummaryStat != null) {
				// The global summary is written first, then the per-user summaries, then the
				// per-node summaries.
				mergeAndSaveStatistics(componentSummaryStat, instanceSummaryStat);
				clearMap(componentSummaryStat);
				clearMap(instanceSummaryStat);
			}

			if (userStat != null && instanceStat != null) {
				saveGroupedStatistics(userStat, COMPONENT_TYPE, false);
				saveGroupedStatistics(instanceStat, INSTANCE_TYPE, false);
				clearMap(userStat);
				clearMap(instanceStat);
			}

			if (proxyStat != null && proxyInstanceStat != null) {
				saveGroupedStatistics(proxyStat, COMPONENT_TYPE, true);
				saveGroupedStatistics(proxyInstanceStat, INSTANCE_TYPE, true);
				clearMap(proxyStat);
				clearMap(proxyInstanceStat);
			}

			long end = System.currentTimeMillis();
			double cost = (end - start) / (double)1000;
			logger.debug("clear instance access record finished. time cost: " + cost + "s");
		}

		private void clearMap(Map<String, ?> map) {
			map.clear();
		}

		@Override
		public void run() {
			try {
				// Total over the whole table; nothing happens until it is above 40000.
				int recordCount = getTotalCount(-1, -1, null);
				if(recordCount > MAX_RECORD_COUNT){
					int deleteDataRange = 5;//5min
					// The default cutoff is five minutes back: now minus 5 * 60 * 1000 = 300000
					// ms.
					cutoffTime = System.currentTimeMillis() - deleteDataRange * 60*1000;
					int restCount = getTotalCount(-1,cutoffTime,null);
					// Example: 50000 rows with 30000 older than five minutes; 30000 < 40000, so
					// the cutoff moves to 150000 ms (2.5 minutes) back and more rows are
					// summarised and deleted. With 45000 older rows the five-minute cutoff stays.
					if(MAX_RECORD_COUNT > restCount){
						cutoffTime = System.currentTimeMillis() - 150 * 1000;
					}
					clearOldRecords();
				}
			}catch (RuntimeException e){
				// Catching here matters because a TimerTask that throws cancels its Timer, which
				// would stop every later cleanup.
				logger.debug(e.getMessage(), e);
			}

		}
	}

	/**
	 * 访问记录入库任务。
	 */
	class InstanceAccessRecordInsertTask{

		/**
		 * 被插入的记录
		 */
		private InstanceAccessRecord record = null;


		public InstanceAccessRecordInsertTask(InstanceAccessRecord record) {
			this.record = record;
		}

		public InstanceAccessRecord getInstanceAccessRecord() {
			return record;
		}

		/**
		 * Called on the save thread with the lock held, so pendingRecords and the connection are
		 * not touched concurrently.
		 */
		public void excute() {
			if (record != null) {
				pendingRecords.add(record);
			}
			// Flushes once 1000 records are buffered, or when no more tasks are waiting: a lone
			// record with an empty queue is written immediately, while a burst of 5000 is written
			// in batches of 1000.
			if (pendingRecords.size() >= 1000 || taskQueue.isEmpty()) {
				flushRecords(pendingRecords);
				// A new list is created instead of clearing the old one, and the capacity of 2000
				// is above the 1000-record flush threshold.
				pendingRecords = new ArrayList<InstanceAccessRecord>(2000);
			}

		}
	}

	/**
	 * 将任务入队，队列已满时阻塞等待。
	 * @param task 入库任务。
	 * @return true：入队成功。
	 */
	private boolean offerTask(InstanceAccessRecordInsertTask task) throws InterruptedException {
		logger.debug(System.currentTimeMillis() + ":\t add InsertTask to queue.");
		// put waits for space instead of failing, so this method returns true or throws
		// InterruptedException.
		taskQueue.put(task);
		return true;
	}

	/**
	 * 从任务队列中获取入库任务。
	 * @return 入库任务。
	 */
	private InstanceAccessRecordInsertTask takeTask() throws InterruptedException {
		logger.debug(System.currentTimeMillis() + ":\t prepare take insertTask from queue.");
		// Blocks until a task arrives; dispose interrupts the save thread to end this wait when
		// the queue is empty.
		return taskQueue.take();
	}

	/**
	 * Builds one batch from the non-null records, runs it and commits once; a failure is logged
	 * and the caller still discards or clears the list afterwards, so a failed batch is not
	 * retried.
	 */
	private void flushRecords(List<InstanceAccessRecord> records) {
		Iterator<InstanceAccessRecord> recordIterator = records.iterator();
		PreparedStatement pstmt = null;
		try {
			long start = System.currentTimeMillis();
			pstmt = connection.prepareStatement(INSERT_SQL);
			while (recordIterator.hasNext()) {
				InstanceAccessRecord record = recordIterator.next();
				if (record == null) {
					continue;
				}
				// Array order must match INSERT_SQL; accessTime and responseCode become text here
				// and bindRecord parses them back to numbers.
				String[] temp = new String[]{record.userName, record.remoteAddress, String.valueOf(record.accessTime), record.method,
						record.requestURL, record.queryString, record.instanceName, record.componentType, record.interfaceType, String.valueOf(record.responseCode), record.proxyNode
				};
				bindRecord(temp, pstmt);
			}
			int[] result = pstmt.executeBatch();
			connection.commit();
			pstmt.clearBatch();
			long end = System.currentTimeMillis();
			logger.debug("InstanceAccessRecordManager.addInstanceAccessRecords.cost " + (end-start) + " ms.");
			StringBuffer buffer = new StringBuffer();
			// Per-row update counts from executeBatch are joined with commas for the debug log
			// only.
			for (int i = 0; i < result.length; i++) {
				buffer.append(String.valueOf(result[i]));
				if (i < result.length -1) {
					buffer.append(",");
				}
			}
			logger.debug("InstanceAccessRecordManager.addInstanceAccessRecords.executeResult: " + buffer.toString());
		} catch(RuntimeException e){
			logger.warn(resourceManager.getMessage("InstanceAccessRecordManager.addInstanceAccessRecord.executeUpdateString.occursRuntimeException"));
		} catch(SQLException e){
			logger.warn(Tool.getExceptionMsg(resourceManager.getMessage("InstanceAccessRecordManager.addInstanceAccessRecord.executeUpdateString.failed")+INSERT_SQL,e));
		} finally{
			SQLiteUtil.close(pstmt);
		}
	}
	/**
	 * Writes whatever is still buffered. A task taken but not executed is added from currentTask
	 * first, then any tasks still queued, so their records are included in the last batch.
	 */
	private void flushPending() {
		// Runs from dispose under the lock after the save thread has ended, so pendingRecords and
		// the queue are no longer changed by another thread.
		if (currentTask != null) {
			pendingRecords.add(currentTask.getInstanceAccessRecord());
		}
		InstanceAccessRecordInsertTask queuedTask;
		while ((queuedTask = taskQueue.poll()) != null) {
			pendingRecords.add(queuedTask.getInstanceAccessRecord());
		}
		if (pendingRecords.size() > 0) {
			logger.debug("wait "+ pendingRecords.size() + " record write to dbfile.");
			flushRecords(pendingRecords);
			// The list is emptied and then released, so buffered records are written only once.
			pendingRecords.clear();
			pendingRecords = null;
		}
	}

}
