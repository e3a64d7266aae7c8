/*
 * Keeps a shared registry of Quartz job execution contexts that have started running. A context is
 * added when a run starts and removed with the same object later. Lookups match either by job key
 * alone, or by scheduler, job key and the taskId entry in the job data map. All instance methods
 * except getList synchronize on the instance, so callers that share it through getInstance have
 * their access serialised.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/**
 * 保存开始执行的任务上下文
 */
public class JobStartInTimeContext {

	/**
	 * A raw list of JobExecutionContext objects; it is created in the constructor, so it is never
	 * null.
	 */
	private List contexts = null;

	private static JobStartInTimeContext instance = null;

	/**
	 * The constructor is public, so an instance built directly gets its own list, separate from
	 * the shared one.
	 */
	public JobStartInTimeContext() {
		contexts = new ArrayList();
	}

	/**
	 * 取得JobStartInTimeContext实例
	 * 
	 * @return JobStartInTimeContext
	 */
	public static synchronized JobStartInTimeContext getInstance() {
		if (instance == null) {
			instance = new JobStartInTimeContext();
		}
		return instance;
	}

	/**
	 * 添加一个context
	 * 
	 * @param context
	 * @return boolean
	 */
	public synchronized boolean addEle(JobExecutionContext context) {
		if (context == null) {
			return false;
		}
		// Duplicates, judged by equals, are refused, so a context is listed at most once.
		if (contexts.contains(context)) {
			return false;
		}
		contexts.add(context);
		return true;
	}

	/**
	 * 移除一个context
	 * 
	 * @param context
	 * @return boolean
	 */
	public synchronized boolean removeEleContext(JobExecutionContext context) {
		// A null or unlisted context leaves the list unchanged and returns false.
		if (contexts.contains(context)) {
			contexts.remove(context);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据定时引擎、jobkey和任务id查找正在执行的任务
	 * 
	 * @param scheduler
	 *            定时引擎
	 * @param jobkey
	 *            JobKey
	 * @param taskIdNeed
	 *            任务id
	 * @return 找到的JobExecutionContext，找不到时返回null
	 */
	public synchronized JobExecutionContext findJob(Scheduler scheduler, JobKey jobkey,
			String taskIdNeed) {
		if (scheduler == null || jobkey == null || taskIdNeed == null
				|| taskIdNeed.trim().length() <= 0) {
			return null;
		}
		JobDetail detail = null;
		JobDataMap dataMap = null;
		JobKey jobEx = null;
		String jobExId = "";
		for (Iterator iter = contexts.iterator(); iter.hasNext();) {

			JobExecutionContext ele = (JobExecutionContext) iter.next();
			// The scheduler is compared by reference, so only contexts from this exact scheduler
			// object can match.
			if (ele.getScheduler() != scheduler) {
				continue;
			}
			// 比较jobkey和任务id
			detail = ele.getJobDetail();
			jobEx = detail.getKey();
			dataMap = detail.getJobDataMap();
			// The taskId entry must equal taskIdNeed exactly; taskIdNeed is trimmed only for the
			// emptiness check above.
			jobExId = (String) dataMap.get("taskId");
			if (jobEx.getName().equals(jobkey.getName())
					&& jobEx.getGroup().equals(jobkey.getGroup())
					&& jobExId.equals(taskIdNeed)) {
				return ele;
			}

		}
		return null;
	}

	/**
	 * 根据jobkey查找正在执行的任务上下文
	 * 
	 * @param jobKey
	 *            JobKey
	 * @return JobExecutionContext null:表示没找到
	 */
	public synchronized JobExecutionContext findJob(JobKey jobKey) {
		if (jobKey == null) {
			return null;
		}
		JobDetail detail = null;
		JobKey jobEx = null;
		// Scheduler and task id are ignored here, and the first context in insertion order whose
		// key name and group match is returned, so with several runs of one job the one added
		// earliest wins.
		for (Iterator iter = contexts.iterator(); iter.hasNext();) {
			JobExecutionContext ele = (JobExecutionContext) iter.next();
			detail = ele.getJobDetail();
			jobEx = detail.getKey();

			if (jobEx.getName().equals(jobKey.getName())
					&& jobEx.getGroup().equals(jobKey.getGroup())) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * Returns the internal list itself, not a copy, and without locking; callers iterating it
	 * should synchronize on this instance to avoid racing addEle and removeEleContext.
	 */
	public List getList() {
		return contexts;
	}

}
