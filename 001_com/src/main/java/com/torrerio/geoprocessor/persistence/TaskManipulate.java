package com.torrerio.geoprocessor.persistence;

import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 任务表 TASK 的读写；数据库不可用时查询返回空列表。任务表和日志表所在的数据库是配置文件中的
 * database.url/user/password（表结构见 resources/GeoProcessor/config/geoprocessor-tables.sql）
 */
public class TaskManipulate {
	private static Log log = LogFactory.getLog(TaskManipulate.class);

	/**
	 * Package-private so LogManipulate uses the same database. Every call returns a new connection
	 * that the caller must close. Missing configuration is raised as SQLException so callers
	 * handle it like any database failure.
	 */
	static Connection connect() throws SQLException {
		Properties prop = ConfigResourceLoader.getInstance().getProp();
		if (prop == null) {
			throw new SQLException("GeoProcessor,配置信息读取失败");
		}
		return DriverManager.getConnection(prop.getProperty("database.url"), prop.getProperty("database.user"),
				prop.getProperty("database.password"));
	}

	/**
	 * Rows come back in no defined order, unlike the log query. On database failure the list is
	 * empty or partial.
	 */
	public List<TaskEntity> queryByJobId(String jobId) {
		List<TaskEntity> tasks = new ArrayList<TaskEntity>();
		try (Connection connection = connect();
				PreparedStatement statement = connection
						.prepareStatement("SELECT ID, JOB_ID, CREATE_TIME, STATUS FROM TASK WHERE JOB_ID = ?")) {
			statement.setString(1, jobId);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					TaskEntity task = new TaskEntity();
					task.setId(rows.getString(1));
					task.setJobId(rows.getString(2));
					task.setCreateTime(rows.getTimestamp(3));
					task.setStatus(rows.getInt(4));
					tasks.add(task);
				}
			}
		} catch (SQLException e) {
			log.warn("空间处理建模服务,任务查询失败: " + e.getMessage());
		}
		return tasks;
	}

	public void insert(TaskEntity task) {
		try (Connection connection = connect();
				PreparedStatement statement = connection
						.prepareStatement("INSERT INTO TASK (ID, JOB_ID, CREATE_TIME, STATUS) VALUES (?, ?, ?, ?)")) {
			statement.setString(1, task.getId());
			statement.setString(2, task.getJobId());
			// A null createTime throws NullPointerException, which the SQLException catch does not
			// handle.
			statement.setTimestamp(3, new Timestamp(task.getCreateTime().getTime()));
			statement.setInt(4, task.getStatus());
			statement.executeUpdate();
		} catch (SQLException e) {
			// The caller is not told when the row was not stored.
			log.warn("空间处理建模服务,任务写入失败: " + e.getMessage());
		}
	}

	/**
	 * An unknown taskId updates no rows and raises no error.
	 */
	public void updateStatus(String taskId, int status) {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement("UPDATE TASK SET STATUS = ? WHERE ID = ?")) {
			statement.setInt(1, status);
			statement.setString(2, taskId);
			statement.executeUpdate();
		} catch (SQLException e) {
			log.warn("空间处理建模服务,任务状态更新失败: " + e.getMessage());
		}
	}
}
