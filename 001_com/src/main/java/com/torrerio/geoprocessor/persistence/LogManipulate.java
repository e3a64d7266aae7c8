package com.torrerio.geoprocessor.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志表 TASK_LOG 的读写；数据库不可用时查询返回空列表
 */
public class LogManipulate {
	private static Log log = LogFactory.getLog(LogManipulate.class);

	/**
	 * @return 任务的日志，按时间先后
	 */
	public List<LogEntity> queryByTaskId(String taskId) {
		List<LogEntity> logs = new ArrayList<LogEntity>();
		// Each call opens a new connection from the shared configuration; try-with-resources
		// closes statement and connection even when the query fails.
		try (Connection connection = TaskManipulate.connect();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT TASK_ID, LOG_TIME, MESSAGE FROM TASK_LOG WHERE TASK_ID = ? ORDER BY LOG_TIME")) {
			statement.setString(1, taskId);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					LogEntity entity = new LogEntity();
					entity.setTaskId(rows.getString(1));
					entity.setLogTime(rows.getTimestamp(2));
					entity.setMessage(rows.getString(3));
					logs.add(entity);
				}
			}
		} catch (SQLException e) {
			// The failure is only logged, so the caller gets an empty list or the rows read before
			// the error.
			log.warn("空间处理建模服务,日志查询失败: " + e.getMessage());
		}
		return logs;
	}

	public void insert(LogEntity entity) {
		try (Connection connection = TaskManipulate.connect();
				PreparedStatement statement = connection
						.prepareStatement("INSERT INTO TASK_LOG (TASK_ID, LOG_TIME, MESSAGE) VALUES (?, ?, ?)")) {
			statement.setString(1, entity.getTaskId());
			// Converting to Timestamp keeps the time of day.
			statement.setTimestamp(2, new Timestamp(entity.getLogTime().getTime()));
			statement.setString(3, entity.getMessage());
			statement.executeUpdate();
		} catch (SQLException e) {
			// Write errors are logged and swallowed; the caller is not told that the row was not
			// stored.
			log.warn("空间处理建模服务,日志写入失败: " + e.getMessage());
		}
	}
}
