/*
 * Turns per-node CPU and memory readings into at most one recorded resource-utilization exception
 * for each stretch of high usage. A reading above a warning threshold by more than 0.001 raises a
 * per-node streak. Every second consecutive high reading raises the alarm count, and an exception
 * is recorded only when that count reaches one. A reading at or below the threshold resets both
 * counters, which ends the stretch. Counter and threshold reads and writes in this class go
 * through the write lock.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorExceptionInfo.MonitorExceptionLevel;
import com.torrerio.server.commontypes.MonitorExceptionInfo.MonitorExceptionType;
import com.torrerio.server.commontypes.MonitorRecord;
import com.torrerio.server.config.HardwareAlarmConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ResourceUtilizationMonitorImpl extends AbstractMonitorImpl {
	
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	
	private double cpuWarningLevel;
	
	private double cpuSeverityLevel;
	
	private double memoryWarningLevel;
	
	private double memorySeverityLevel;
	
	/**
	 * Counters per node id, created the first time a reading for that node arrives.
	 */
	private Map<String, ResourceUtilizationAlarmCountInfo> alarmCountInfos = new HashMap<>();
	
	public ResourceUtilizationMonitorImpl(HardwareAlarmConfig hardWareAlamConfig, MonitorRecordManager monitorRecordManager) {
		super(monitorRecordManager);
		this.cpuWarningLevel = hardWareAlamConfig.cpuWarningLevel;
		this.cpuSeverityLevel = hardWareAlamConfig.cpuSeverityLevel;
		this.memoryWarningLevel = hardWareAlamConfig.memoryWarningLevel;
		this.memorySeverityLevel = hardWareAlamConfig.memorySeverityLevel;
	}
	
	
	@Override
	public void updateMonitorRecordManager(MonitorRecordManager monitorRecordManager) {
		super.updateMonitorRecordManager(monitorRecordManager);
		rwLock.writeLock().lock();
		try {
			// Clearing restarts every stretch, so the new record manager can receive fresh
			// exceptions.
			alarmCountInfos.clear();
		} finally {
			rwLock.writeLock().unlock();
		}
	}

	public void removeMonitorNode(String nodeID) {
		rwLock.writeLock().lock();
		try {
			// Dropping the counters means that, if the node comes back, it starts a new stretch.
			this.alarmCountInfos.remove(nodeID);
		} finally {
			rwLock.writeLock().unlock();
		}
	}
	
	// CPU或内存连续两次超过警告阈值时记录一条异常，指标回落到阈值以下之前不再重复记录
	public void processMonitorRecordMessage(String nodeID, MonitorRecord monitorRecord) {
		boolean bCpuWarning = false;
		boolean bMemoryWarning = false;
		MonitorExceptionLevel level = MonitorExceptionLevel.WARNING;
		MonitorExceptionLevel memoryLevel = MonitorExceptionLevel.WARNING;
		// The write lock is held because the HashMap is written to and the counters are changed
		// here; it also guards clearing the map and config changes.
		rwLock.writeLock().lock();
		try {
			ResourceUtilizationAlarmCountInfo countInfo = this.alarmCountInfos.get(nodeID);
			if (countInfo == null) {
				countInfo = new ResourceUtilizationAlarmCountInfo();
				this.alarmCountInfos.put(nodeID, countInfo);
			}
			// Example with warning level 80: readings 85 and 90 set the streak to 1 and then 2,
			// count becomes 1 and an exception is recorded. Readings 95 and 96 raise count to 2,
			// and nothing is recorded. A reading of 70 resets both counters.
			if (monitorRecord.cpuRatio - this.cpuWarningLevel > 0.001) {
				countInfo.cpuWarningStreak++;
				if (countInfo.cpuWarningStreak == 2) {  //连续两次超过阈值，连续计数清0并使告警计数自增
					countInfo.cpuWarningStreak = 0;
					countInfo.cpuWarningCount++;
					// CPU、内存的异常信息最多只记录一条
					if (countInfo.cpuWarningCount <= 1) {
						// 保存一条异常信息
						if (monitorRecord.cpuRatio - this.cpuSeverityLevel > 0.001) {
							// Severity is judged only from the reading that completes the streak.
							level = MonitorExceptionLevel.SEVERITY;  //转换异常信息级别
						}
						bCpuWarning = true;
					}
				}
			} else {
				countInfo.cpuWarningStreak = 0;
				countInfo.cpuWarningCount = 0;
			}

			if (monitorRecord.memoryRatio - this.memoryWarningLevel > 0.001) {  //超过内存警告阈值
				countInfo.memoryWarningStreak++;
				if (countInfo.memoryWarningStreak == 2) {
					countInfo.memoryWarningStreak = 0;
					countInfo.memoryWarningCount++;
					if (countInfo.memoryWarningCount <= 1) {
						if (monitorRecord.memoryRatio - this.memorySeverityLevel > 0.001) {
							// level holds the CPU level only; memory keeps its own in memoryLevel.
							memoryLevel = MonitorExceptionLevel.SEVERITY;
						}
						bMemoryWarning = true;
					}
				}
			} else {
				countInfo.memoryWarningStreak = 0;
				countInfo.memoryWarningCount = 0;
			}

			// One call can record two exceptions, one for CPU and one for memory, each with its
			// own level and message.
			if (bCpuWarning || bMemoryWarning) {
				String expDescription = "";
				if (bCpuWarning) {
					if (MonitorExceptionLevel.WARNING.equals(level)) {
						expDescription = resourceManager
								.getMessage(ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_CPU_WARNING_EXCEPTION,
										this.cpuWarningLevel, monitorRecord.cpuRatio);
					} else if (MonitorExceptionLevel.SEVERITY.equals(level)) {
						expDescription = resourceManager
								.getMessage(ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_CPU_SEVERITY_EXCEPTION,
										this.cpuSeverityLevel, monitorRecord.cpuRatio);
					}
					addMonitorException(nodeID, MonitorExceptionType.RESOURCEUTILIZATION, level, monitorRecord.time,
							expDescription);
				}
				if (bMemoryWarning) {
					if (MonitorExceptionLevel.WARNING.equals(memoryLevel)) {
						expDescription = resourceManager
								.getMessage(ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_MEMORY_WARNING_EXCEPTION,
										this.memoryWarningLevel, monitorRecord.memoryRatio);
					} else if (MonitorExceptionLevel.SEVERITY.equals(memoryLevel)) {
						expDescription = resourceManager
								.getMessage(ServerMonitorResource.RESOURCEUTILIZATIONMONITORIMPL_MEMORY_SEVERITY_EXCEPTION,
										this.memorySeverityLevel, monitorRecord.memoryRatio);
					}
					addMonitorException(nodeID, MonitorExceptionType.RESOURCEUTILIZATION, memoryLevel, monitorRecord.time,
							expDescription);
				}
			}
		} finally {
			rwLock.writeLock().unlock();
		}
	}
	
	/**
	 * 资源利用率监控告警配置发生更新
	 * 
	 * @param newHardWareAlamConfig
	 */
	public void updateHardWareAlarmConfig(HardwareAlarmConfig newHardWareAlamConfig) {
		rwLock.writeLock().lock();
		try {
			// Counters are cleared only when a warning threshold rises by more than 0.001, for
			// example from 80 to 90. Lowering a threshold keeps an active stretch, so it does not
			// alert again.
			if (newHardWareAlamConfig.cpuWarningLevel - this.cpuWarningLevel > 0.001
					|| newHardWareAlamConfig.memoryWarningLevel - this.memoryWarningLevel > 0.001) {
				this.alarmCountInfos.clear(); //仅当警告阈值调高时才清空统计信息
			}
			this.cpuWarningLevel = newHardWareAlamConfig.cpuWarningLevel;
			this.cpuSeverityLevel = newHardWareAlamConfig.cpuSeverityLevel;
			this.memoryWarningLevel = newHardWareAlamConfig.memoryWarningLevel;
			this.memorySeverityLevel = newHardWareAlamConfig.memorySeverityLevel;
		} finally {
			rwLock.writeLock().unlock();
		}
	}
	

	/**
	 * Plain mutable counters, reachable only through alarmCountInfos under the outer write lock.
	 */
	private static class ResourceUtilizationAlarmCountInfo {
		// 连续超过警告阈值的次数
		int cpuWarningStreak;

		// 已记录的告警次数
		int cpuWarningCount;
		
		
		int memoryWarningStreak;
		
		int memoryWarningCount;

		
		ResourceUtilizationAlarmCountInfo() {
			cpuWarningStreak = 0;
			cpuWarningCount = 0;
			
			memoryWarningStreak = 0;
			memoryWarningCount = 0;
		}
	}	
	
}
