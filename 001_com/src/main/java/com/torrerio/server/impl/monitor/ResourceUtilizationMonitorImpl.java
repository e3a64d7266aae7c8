/*
 * Raises CPU and memory utilization alarms per node from incoming monitor records, keeping
 * per-node counters in a map guarded by the write lock. A metric must exceed its warning level by
 * more than 0.001 in two consecutive records before an alarm fires. It then fires only once per
 * stretch above the level, and dropping back resets the counters. The level is SEVERITY when the
 * triggering record also exceeds the severity level, otherwise WARNING, and the alarm is passed to
 * addMonitorException with the record's time. Replacing the record manager or raising a warning
 * level clears all counters.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorExceptionInfo.MonitorExceptionLevel;
import com.torrerio.server.commontypes.MonitorExceptionInfo.MonitorExceptionType;
import com.torrerio.server.commontypes.MonitorRecord;
import com.torrerio.server.config.HardwareAlarmConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 负责上报CPU、内存利用率报警异常
 */
public class ResourceUtilizationMonitorImpl extends AbstractMonitorImpl {
	/**
	 * The write lock guards the per-record path as well as clearing and threshold changes, since
	 * the per-record path mutates the HashMap and counters.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Compared against each record's cpuRatio and memoryRatio, so both must use the same scale as
	 * HardwareAlarmConfig.
	 */
	private double cpuWarningLevel;
	private double cpuSeverityLevel;
	private double memoryWarningLevel;
	private double memorySeverityLevel;

	private Map<String, ResourceUtilizationAlarmCountInfo> alarmCountInfos = new HashMap<String, ResourceUtilizationAlarmCountInfo>();

	public ResourceUtilizationMonitorImpl(HardwareAlarmConfig hardwareAlarmConfig, MonitorRecordManager recordManager) {
		super(recordManager);
		this.cpuWarningLevel = hardwareAlarmConfig.cpuWarningLevel;
		this.cpuSeverityLevel = hardwareAlarmConfig.cpuSeverityLevel;
		this.memoryWarningLevel = hardwareAlarmConfig.memoryWarningLevel;
		this.memorySeverityLevel = hardwareAlarmConfig.memorySeverityLevel;
	}

	/**
	 * Drops every node's counters, so each node needs two new records over a level before it
	 * alarms again.
	 */
	@Override
	public void updateMonitorRecordManager(MonitorRecordManager monitorRecordManager) {
		super.updateMonitorRecordManager(monitorRecordManager);
		this.lock.writeLock().lock();
		try {
			this.alarmCountInfos.clear();
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	/**
	 * Drops the node's counters, so a later record with the same id starts from zero.
	 */
	public void removeMonitorNode(String nodeId) {
		this.lock.writeLock().lock();
		try {
			this.alarmCountInfos.remove(nodeId);
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	public void processMonitorRecordMessage(String nodeId, MonitorRecord monitorRecord) {
		MonitorExceptionLevel exceptionLevel = MonitorExceptionLevel.WARNING;
		MonitorExceptionLevel memoryExceptionLevel = MonitorExceptionLevel.WARNING;
		this.lock.writeLock().lock();
		try {
			ResourceUtilizationAlarmCountInfo alarmInfo = this.alarmCountInfos.get(nodeId);
			if (alarmInfo == null) {
				alarmInfo = new ResourceUtilizationAlarmCountInfo();
				this.alarmCountInfos.put(nodeId, alarmInfo);
			}
			boolean cpuAlarmed = false;
			boolean memoryAlarmed = false;
			final double delta = 0.001;
			// The value must be above the warning level by more than delta: with a level of 80,
			// 80.0005 does not count but 80.002 does.
			if (monitorRecord.cpuRatio - this.cpuWarningLevel > delta) {
				alarmInfo.cpuStreak++;
				// Trace with warning level 80: records 85, 86, 87, 88 give a streak of 1, then 2
				// (reset to 0, count 1, alarm), then 1, then 2 (count 2, no alarm). A record at or
				// below 80 resets both counters.
				if (alarmInfo.cpuStreak == 2) {
					alarmInfo.cpuStreak = 0;
					alarmInfo.cpuAlarmCount++;
					if (alarmInfo.cpuAlarmCount <= 1) {
						cpuAlarmed = true;
						if (monitorRecord.cpuRatio - this.cpuSeverityLevel > delta) {
							// exceptionLevel holds the CPU level only; memory keeps its own
							// level in memoryExceptionLevel.
							exceptionLevel = MonitorExceptionLevel.SEVERITY;
						}
					}
				}
			} else {
				alarmInfo.cpuStreak = 0;
				alarmInfo.cpuAlarmCount = 0;
			}
			if (monitorRecord.memoryRatio - this.memoryWarningLevel > delta) {
				alarmInfo.memoryStreak++;
				if (alarmInfo.memoryStreak == 2) {
					alarmInfo.memoryStreak = 0;
					alarmInfo.memoryAlarmCount++;
					if (alarmInfo.memoryAlarmCount <= 1) {
						memoryAlarmed = true;
						if (monitorRecord.memoryRatio - this.memorySeverityLevel > delta) {
							memoryExceptionLevel = MonitorExceptionLevel.SEVERITY;
						}
					}
				}
			} else {
				alarmInfo.memoryStreak = 0;
				alarmInfo.memoryAlarmCount = 0;
			}
			// exceptionInfo is reused, but each addMonitorException call receives the text built
			// just before it.
			if (cpuAlarmed || memoryAlarmed) {
				String exceptionInfo = "";
				if (cpuAlarmed) {
					if (MonitorExceptionLevel.WARNING.equals(exceptionLevel)) {
						exceptionInfo = resourceManager
								.getMessage(ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_CPU_WARNING_EXCEPTION,
										this.cpuWarningLevel, monitorRecord.cpuRatio);
					} else if (MonitorExceptionLevel.SEVERITY.equals(exceptionLevel)) {
						exceptionInfo = resourceManager
								.getMessage(ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_CPU_SEVERITY_EXCEPTION,
										this.cpuSeverityLevel, monitorRecord.cpuRatio);
					}
					this.addMonitorException(nodeId, MonitorExceptionType.RESOURCEUTILIZATION, exceptionLevel, monitorRecord.time,
							exceptionInfo);
				}
				if (memoryAlarmed) {
					if (MonitorExceptionLevel.WARNING.equals(memoryExceptionLevel)) {
						exceptionInfo = resourceManager.getMessage(
								ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_MEMORY_WARNING_EXCEPTION,
								this.memoryWarningLevel, monitorRecord.memoryRatio);
					} else if (MonitorExceptionLevel.SEVERITY.equals(memoryExceptionLevel)) {
						exceptionInfo = resourceManager.getMessage(
								ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_MEMORY_SEVERITY_EXCEPTION,
								this.memorySeverityLevel, monitorRecord.memoryRatio);
					}
					this.addMonitorException(nodeId, MonitorExceptionType.RESOURCEUTILIZATION, memoryExceptionLevel, monitorRecord.time, exceptionInfo);
				}
			}
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	/**
	 * Counters are cleared only when a warning level rises by more than 0.001. Lowering or keeping
	 * the levels, or changing only the severity levels, keeps them.
	 */
	public void updateHardWareAlarmConfig(HardwareAlarmConfig hardwareAlarmConfig) {
		double current = 0.001;
		this.lock.writeLock().lock();
		try {
			if (hardwareAlarmConfig.cpuWarningLevel - this.cpuWarningLevel > current
					|| hardwareAlarmConfig.memoryWarningLevel - this.memoryWarningLevel > current) {
				this.alarmCountInfos.clear();
			}
			this.cpuWarningLevel = hardwareAlarmConfig.cpuWarningLevel;
			this.cpuSeverityLevel = hardwareAlarmConfig.cpuSeverityLevel;
			this.memoryWarningLevel = hardwareAlarmConfig.memoryWarningLevel;
			this.memorySeverityLevel = hardwareAlarmConfig.memorySeverityLevel;
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	/**
	 * A streak counts consecutive over-level records up to 2. AlarmCount counts completed pairs
	 * since the metric last fell back, and only the first pair raises an alarm.
	 */
	private static class ResourceUtilizationAlarmCountInfo {
		int cpuStreak = 0;
		int cpuAlarmCount = 0;
		int memoryStreak = 0;
		int memoryAlarmCount = 0;
	}

}
