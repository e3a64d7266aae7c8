/*
 * Persists message-bus queues and pending messages in a local SQLite database so they outlive the
 * process. One lazily created instance opens the database file under the output path and creates
 * both tables, each with a unique index on its key, so that the INSERT or REPLACE writes act as
 * upserts keyed by queue name and message id. Queue rows are rebuilt into MessageQueue objects
 * carrying their RabbitMQ settings, and message rows into MQMessage objects whose status is kept
 * as JSON. All methods share one JDBC connection and commit after each write; dispose closes it
 * and clears the singleton.
 */
package com.torrerio.services.messagebus;

import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.services.components.commontypes.CommitTime;
import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.util.LogUtil;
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

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.EnumUtils;
import org.json.JSONException;
import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MessageQueueUtil {
	/**
	 * Cleared by dispose, so the next getInstance call opens the database again.
	 */
	private static volatile MessageQueueUtil instance = null;
	private static final LocLogger LOGGER = LogUtil.getLocLogger(MessageQueueUtil.class);
	private static final String DB_PATH = "sqlite-persistence/messagequeue.db";// 数据库存储的路径
	private static final String MESSAGE_QUEUE_TABLE = "messagequeue";// 存储消息队列的表名
	private static final String MESSAGE_TABLE = "message";// 存储消息的表名
	/**
	 * With the unique index on name, storing a queue whose name already exists replaces that row
	 * instead of adding a second one.
	 */
	private static final String INSERT_QUEUE_SQL = "INSERT or REPLACE INTO messagequeue (name,type,time,host,port,username,passwd) VALUES (?,?,?,?,?,?,?);";
	// 插入的SQL语句
	private static final String INSERT_MESSAGE_SQL = "INSERT or REPLACE INTO message (id,dataname,operate,requestparam,status,priority,committime) VALUES (?,?,?,?,?,?,?);";
	// 插入的SQL语句
	private static final String SELECT_QUEUES_SQL = "SELECT * FROM  messagequeue ;";// 列出所有消息队列
	private static final String SELECT_MESSAGES_SQL = "SELECT * FROM  message ;";// 列出所有消息
	private static final String SELECT_MESSAGE_IDS_SQL = "SELECT id FROM message;";// 列出所有消息ID
	private static final String SELECT_MESSAGE_BY_ID_SQL = "SELECT * FROM message WHERE id=?;";// 根据ID列出消息
	private static final String DELETE_MESSAGE_SQL = "DELETE FROM message WHERE  id=?;";// 删除消息
	private static final String DELETE_QUEUE_SQL = "DELETE FROM messagequeue WHERE  name=?;";// 删除队列
	private static final String UPDATE_MESSAGE_STATUS_SQL = "UPDATE message SET status=? ,committime=? WHERE id=?;";// 更新消息状态

	/**
	 * Every column is text; numbers such as port and priority are written with String.valueOf and
	 * converted back when read.
	 */
	private static final String CREATE_QUEUE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS  messagequeue "
			+ "(name text, type text, time text, host text,port text,username text,passwd text);";// 创建消息队列表的SQL语句
	private static final String CREATE_QUEUE_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS messagequeue_index ON messagequeue (name)";// 创建消息队列索引的SQL语句
	private static final String CREATE_MESSAGE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS message "
			+ "(id text,dataname text, operate text, requestparam text,status text,priority text,committime text);"; // 创建消息表的SQL语句
	private static final String CREATE_MESSAGE_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS message_index on message (id)";//创建消息索引的SQL语句

	private FastJsonUtils jsonUtils = new FastJsonUtils();
	/**
	 * Opened in initialize and shared by every method of the singleton.
	 */
	private Connection connection = null;

	private MessageQueueUtil(){
		
	}

	/**
	 * 获取操作消息队列和消息的的单例对象
	 * @return 操作消息队列和消息的的单例对象
	 */
	public synchronized static MessageQueueUtil getInstance() {
		// The method is synchronized, so concurrent first calls create and initialize only one
		// instance.
		if (null == instance) {
			instance = new MessageQueueUtil();
			instance.initialize();
		}
		return instance;
	}

	/**
	 * 获取消息队列列表
	 * @return 消息队列列表
	 */
	public List<MessageQueue> getMessageQueue() {
		List<MessageQueue> list = new ArrayList<MessageQueue>();
		// A missing table means nothing has been stored yet, so an empty list is returned rather
		// than an error.
		if (!SQLiteUtil.isTableExisted(connection, MESSAGE_QUEUE_TABLE)) {
			return list;
		}
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			preparedStatement = connection.prepareStatement(SELECT_QUEUES_SQL);
			resultSet = preparedStatement.executeQuery();
			if (resultSet != null) {
				while (resultSet.next()) {
					list.add(readQueue(resultSet));
				}
			}
		} catch (SQLException e) {
			// Read errors are logged, not thrown; the list then holds only the rows read before
			// the failure.
			logException(e);
		} finally {
			SQLiteUtil.closeQuietly(resultSet, preparedStatement);
		}
		return list;
	}

	/**
	 * 存储消息队列信息
	 * @param queue 消息队列
	 * @throws SQLException SQLException
	 */
	public void storageMessageQueue(MessageQueue queue) throws SQLException {
		// A null queue is skipped; otherwise the table and its index are created on first use, so
		// a queue can be stored before any table exists.
		if (queue == null || !ensureQueueTable()) {
			return;
		}
		PreparedStatement preparedStatement = connection.prepareStatement(INSERT_QUEUE_SQL);
		try {
			RabbitMQConfig config = queue.getRabbitMQConfig();
			preparedStatement.setString(1, queue.getName());
			// The queue type and RabbitMQ config must be set, since their members are read
			// directly.
			preparedStatement.setString(2, queue.getQueueType().name());
			// The commit time is stored as JSON text, which readQueue parses back.
			preparedStatement.setString(3, jsonUtils.toJson(queue.getCommitTime()));
			preparedStatement.setString(4,config.host);
			preparedStatement.setString(5,String.valueOf(config.port));
			preparedStatement.setString(6,config.userName);
			preparedStatement.setString(7,config.password);
			
			preparedStatement.execute();
			// Each write is committed right away on the shared connection.
			connection.commit();

		} finally {
			SQLiteUtil.closeQuietly(preparedStatement);
		}
	}

	/**
	 * 存储消息
	 * @param queueName 消息队列名称
	 * @param message 消息
	 * @throws SQLException SQLException
	 */
	public void storageMessage(String queueName, MQMessage message) throws SQLException {
		// An empty queue name or null message is skipped without error; storing id "m1" twice
		// leaves one row holding the second call's values.
		if (StringUtils.isEmpty(queueName) || message == null || !ensureMessageTable()) {
			return;
		}
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = connection.prepareStatement(INSERT_MESSAGE_SQL);
			preparedStatement.setString(1, message.getID());
			preparedStatement.setString(2, message.getInstanceName());
			// Stored by enum name; readMessage drops rows whose name is not a MQSupportOperate
			// constant.
			preparedStatement.setString(3, message.getOperate().name());
			preparedStatement.setString(4, message.getRequestParam());
			preparedStatement.setString(5, jsonUtils.toJson(message.getMessageStatus()));
			// Priority 3 is stored as "3" and restored with Integer.parseInt.
			preparedStatement.setString(6, String.valueOf(message.getPriority()));
			preparedStatement.setString(7, message.getCommitTime());
			preparedStatement.execute();
			connection.commit();
		} finally {
			SQLiteUtil.closeQuietly(preparedStatement);
		}
	}

	/**
	 * 获取已缓存的消息列表
	 * @return 消息列表
	 * @throws SQLException 当不能访问数据库的时候
	 * @throws JSONException 解析消息状态失败的时候
	 */
	public List<MQMessage> getMessages() throws SQLException, JSONException {
		List<MQMessage> list = new ArrayList<MQMessage>();
		if (!SQLiteUtil.isTableExisted(connection, MESSAGE_TABLE)) {
			return list;
		}
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			preparedStatement = connection.prepareStatement(SELECT_MESSAGES_SQL);
			resultSet = preparedStatement.executeQuery();
			if (resultSet != null) {
				while (resultSet.next()) {
					// Rows with an unknown operate come back as null and are skipped, so the list
					// can be shorter than the table.
					MQMessage message = readMessage(resultSet);
					if (message != null) {
						list.add(message);
					}
				}
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, preparedStatement);
		}
		return list;
	}

	/**
	 * 根据消息ID获取已缓存的消息
	 * @param messageID messageID
	 * @return 已缓存的消息
	 * @throws SQLException SQLException
	 * @throws JSONException JSONException
	 */
	public MQMessage getMessage(String messageID) throws SQLException, JSONException {
		// Returns null for an empty id, a missing table or no matching row; the unique id index
		// allows at most one match.
		if (StringUtils.isEmpty(messageID)) {
			return null;
		}
		if (!SQLiteUtil.isTableExisted(connection, MESSAGE_TABLE)) {
			return null;
		}
		MQMessage message = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			preparedStatement = connection.prepareStatement(SELECT_MESSAGE_BY_ID_SQL);
			preparedStatement.setString(1, messageID);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				message = readMessage(resultSet);
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, preparedStatement);
		}
		return message;
	}

	/**
	 * 根据消息ID移除消息
	 * @param messageID messageID
	 * @return boolean
	 */
	public boolean deleteMessage(String messageID) {
		// Nothing to delete counts as success, so true is returned; false comes only from a failed
		// SQL delete.
		if (StringUtils.isEmpty(messageID) || !SQLiteUtil.isTableExisted(connection, MESSAGE_TABLE)) {
			return true;
		}
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = connection.prepareStatement(DELETE_MESSAGE_SQL);
			preparedStatement.setString(1, messageID);
			preparedStatement.execute();
			connection.commit();
		} catch (SQLException e) {
			logException(e);
			return false;
		} finally {
			SQLiteUtil.closeQuietly(preparedStatement);
		}
		return true;
	}

	/**
	 * 移除消息队列
	 * @param queueName 消息队列名称
	 * @return 移除是否成功
	 */
	public boolean deleteQueue(String queueName) {
		// Same rule as deleteMessage: an empty name or missing table returns true.
		if (StringUtils.isEmpty(queueName) || !SQLiteUtil.isTableExisted(connection, MESSAGE_QUEUE_TABLE)) {
			return true;
		}
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = connection.prepareStatement(DELETE_QUEUE_SQL);
			preparedStatement.setString(1, queueName);
			preparedStatement.execute();
			connection.commit();
		} catch (SQLException e) {
			logException(e);
			return false;
		} finally {
			SQLiteUtil.closeQuietly(preparedStatement);
		}
		return true;
	}

	private static void logException(Exception e) {
		// Only the message goes to the error level; the full stack trace is logged at debug.
		LOGGER.error(e.getMessage());
		LOGGER.debug("Exception", e);
	}

	/**
	 * 获取所有的消息的ID
	 * @return 消息的ID
	 */
	public List<String> getMessageIDs() {
		List<String> ids = new ArrayList<String>();
		if (!SQLiteUtil.isTableExisted(connection, MESSAGE_TABLE)) {
			return ids;
		}
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			preparedStatement = connection.prepareStatement(SELECT_MESSAGE_IDS_SQL);
			resultSet = preparedStatement.executeQuery();
			// On a SQL error the exception is logged and the ids read so far are returned.
			while (resultSet.next()) {
				ids.add(resultSet.getString("id"));
			}
		} catch (SQLException e) {
			logException(e);
		} finally {
			SQLiteUtil.closeQuietly(resultSet, preparedStatement);
		}
		return ids;
	}

	/**
	 * 更新指定ID的消息状态
	 * @param messageID 消息ID
	 * @param messageStatus 消息状态
	 * @param commitTime commitTime
	 */
	public void updateMessageStatusAndCommitTime(String messageID, MQMessage.MQMessageStatus messageStatus, String commitTime) {
		// Without the message table there is no row to change, so the call returns quietly; SQL
		// errors are logged, not thrown, and an unknown id updates nothing.
		if (!SQLiteUtil.isTableExisted(connection, MESSAGE_TABLE)) {
			return;
		}
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = connection.prepareStatement(UPDATE_MESSAGE_STATUS_SQL);
			// Written as JSON, the same form storageMessage writes and readMessage parses.
			preparedStatement.setString(1, jsonUtils.toJson(messageStatus));
			preparedStatement.setString(2, commitTime);
			preparedStatement.setString(3, messageID);
			preparedStatement.execute();
			connection.commit();

		} catch (SQLException e) {
			logException(e);
		} finally {
			SQLiteUtil.closeQuietly(preparedStatement);
		}
	}

	public void dispose() {
		// Closes the database first, then clears the singleton only if it still points to this
		// object, so disposing an old instance cannot drop a newer one.
		SQLiteUtil.closeQuietly(connection);
		synchronized (MessageQueueUtil.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void initialize() {
		File file = new File(Tool.getOutputPath(DB_PATH));
		if (!file.getParentFile().exists()) {
			try {
				// A failure here is only logged; opening the connection is still attempted.
				FileUtils.forceMkdir(file.getParentFile());
			} catch (IOException e) {
				logException(e);
			}
		}

		connection = SQLiteUtil.getConnection(Tool.getOutputPath(DB_PATH));
		// Tables are created up front so the read methods find them even before anything has been
		// stored.
		createTables();
	}

	private void createTables() {

		ensureQueueTable();
		ensureMessageTable();
	}

	private MessageQueue readQueue(ResultSet resultSet) throws SQLException {

		MessageQueue queue = null;
		if (resultSet != null) {
			queue = new MessageQueue();
			queue.setName(resultSet.getString("name"));
			// The stored text must be an exact MQType name, otherwise valueOf throws
			// IllegalArgumentException.
			queue.setQueueType(MessageQueue.MQType.valueOf(resultSet.getString("type")));
			String MessageQueueTimeStr = resultSet.getString("time");
			CommitTime commitTime = null;
			
			try {
				// Unparsable commit-time JSON is logged and leaves the commit time null instead of
				// failing the whole read.
				commitTime = jsonUtils.fromJson(MessageQueueTimeStr, CommitTime.class);
			} catch (JSONException e) {
				logException(e);
			}
			queue.setCommitTime(commitTime);
			RabbitMQConfig rabbitMQConfig=new RabbitMQConfig();
			rabbitMQConfig.host=resultSet.getString("host");
			// The port was written as text and is read back as an int.
			rabbitMQConfig.port=resultSet.getInt("port");
			rabbitMQConfig.userName=resultSet.getString("username");
			rabbitMQConfig.password=resultSet.getString("passwd");
			queue.setRabbitMQConfig(rabbitMQConfig);
		}
		return queue;
	}

	/**
	 * 保证消息队列表存在
	 * @return 保证消息队列表存在
	 */
	private boolean ensureQueueTable() {
		// The index is created right after the table so INSERT or REPLACE can detect rows with the
		// same name.
		if (!SQLiteUtil.isTableExisted(connection, MESSAGE_QUEUE_TABLE)) {
			SQLiteUtil.executeUpdate(connection, CREATE_QUEUE_TABLE_SQL);
			SQLiteUtil.executeUpdate(connection, CREATE_QUEUE_INDEX_SQL);
		}
		return true;
	}

	/**
	 * 保证消息表存在
	 * @return 消息表存在
	 */
	private boolean ensureMessageTable() {
		// The index is created right after the table so INSERT or REPLACE can detect rows with the
		// same id.
		if (!SQLiteUtil.isTableExisted(connection, MESSAGE_TABLE)) {
			SQLiteUtil.executeUpdate(connection, CREATE_MESSAGE_TABLE_SQL);
			SQLiteUtil.executeUpdate(connection, CREATE_MESSAGE_INDEX_SQL);
		}
		return true;
	}

	private MQMessage readMessage(ResultSet resultSet) throws SQLException, JSONException {
		MQMessage message = null;
		if (resultSet != null) {
			// A row whose operate text is not a MQSupportOperate constant yields null instead of
			// an exception.
			if (!EnumUtils
					.isValidEnum(MessageBus.MQSupportOperate.class, resultSet.getString("operate"))) {
				return message;
			}
			message = new MQMessage();
			message.setInstanceName(resultSet.getString("dataName"));
			message.setID(resultSet.getString("id"));
			message.setOperate(EnumUtils.getEnum(MessageBus.MQSupportOperate.class,
					resultSet.getString("operate")));
			message.setRequestParam(resultSet.getString("requestparam"));
			message.setPriority(Integer.parseInt(resultSet.getString("priority")));
			String messageStatus = resultSet.getString("status");
			message.setMessageStatus(jsonUtils.fromJson(messageStatus,
					MQMessage.MQMessageStatus.class));
			String commitTime = resultSet.getString("commitTime");
			// The stored marker "default" is swapped for MessageBus's nearest default commit time
			// at read time; any other value is kept as stored.
			if ("default".equalsIgnoreCase(commitTime)) {
				commitTime = MessageBus.getInstance().getNearestDefauleCommitTime();
			}
			message.setCommitTime(commitTime);
		}
		return message;
	}
}
