/*
 * Answers a status request for one job with an XML block of its log lines followed by its
 * progress. doAction parses the scheduler, group, job name and an optional task id, gets the named
 * scheduler and looks up the stored job detail. buildProgressXml looks for the job's running
 * context first among the scheduler's executing jobs, then in the shared JobStartInTimeContext
 * registry of immediately started jobs. It reads the progress from the GeoprocessorJob in that
 * context. A missing task id is recovered from the taskId entry of the matching context's job
 * data, and LogManipulate supplies the log rows for that id.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulerFactory;
import com.torrerio.geoprocessor.jobscheduling.job.GeoprocessorJob;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.JobStateQueryMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.JobStartInTimeContext;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.persistence.LogEntity;
import com.torrerio.geoprocessor.persistence.LogManipulate;
import com.torrerio.geoprocessor.persistence.ProgressEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

public class JobStateQuery implements ISchedulerAction {
	/**
	 * Set by doAction to the log rows of the most recent query on this instance.
	 */
	private List<LogEntity> logEntities=null;//日志信息
	private List<ProgressEntity> progressEntities=null;//进度信息
	
	@Override
	public String doAction(String message,Map extraMap) {
		// 取出schedulerName,jobName,groupName
		JobStateQueryMessParser parser = (JobStateQueryMessParser) MessParserFactory.getInstace().create(1, message);
		parser.doParser();

		String taskId = parser.getTaskId();
		String taskIdForPro=parser.getTaskId();
		String schedulerName = parser.getSchedulerName();
		String groupName = parser.getGroupName();
		String jobName = parser.getJobName();

		StringBuffer firstInforMation = new StringBuffer();
		firstInforMation.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		firstInforMation.append("<result-data>");

		MessBlockToClient block = MessBlockToClient.getInstance();
		if (parser.getMsg() != "success") {
			return block.operateFailWithMess(parser.getMsg());
		}

		Scheduler scheduler = null;
		try {
			// Any exception while getting the scheduler is sent back to the client as its message.
			scheduler = JobSchedulerFactory.getInstance().createSchedulerByStdWithName(schedulerName);
		} catch (Exception e) {
			// 返回此异常字符串
			return block.operateFailWithMess(e.getMessage());
		}

		// Only the group is required here; an empty job name still reaches the lookups below.
		if (scheduler == null || groupName.trim().length() <= 0) {
			return block.operateFailWithMess("need shceduler and jobgroup");
		}

		JobOperatorManager manager = new JobOperatorManager(scheduler);
		// jobDetail may be null; the progress and task-id lookups then rely on the immediate-start
		// registry.
		JobDetail jobDetail = manager.findJobInScheduler(JobKey.jobKey(jobName, groupName));
		
		//生成进度信息的字符串
		String progressXml=buildProgressXml(scheduler,jobDetail,JobKey.jobKey(jobName, groupName),taskIdForPro);

		LogManipulate logManipulate = new LogManipulate();
		
		// With no task id in the request, it is taken from the job's running context. That is
		// found through the scheduler's detail when one exists, otherwise from the immediate-start
		// registry by key.
		if(taskId.trim().length()<=0)
			taskId=(jobDetail!=null)?findTaskId(scheduler,jobDetail):findImmediateTaskId(JobKey.jobKey(jobName, groupName));
		
		// Still empty means no running or registered context was found, so there is no id to query
		// logs by.
		if (taskId.trim().length() <= 0) {
			return block.operateFailWithMess("taskId null");
		}

		// 请求数据进行返回
		logEntities = logManipulate.queryByTaskId(taskId);

		StringBuffer jobState = new StringBuffer();
		// 日志信息
		jobState.append("<resources type=\"logs\">");
		LogEntity logEntity = null;
		// Rows are written in the order queryByTaskId returns them; null rows are skipped. Each
		// row becomes a resource with a date property and a message property.
		for (int i = 0; i < logEntities.size(); i++) {
			logEntity = logEntities.get(i);
			if (null == logEntity) {
				continue;
			}

			jobState.append("<resource type=\"log\">");
			jobState.append("<property type=\"date\">");
			jobState.append(logEntity.getLogTime().toString());
			jobState.append("</property>");
			jobState.append("<property type=\"message\">");
			jobState.append(logEntity.getMessage());
			jobState.append("</property>");
			jobState.append("</resource>");// end of resource. for XML format
		}
		jobState.append("</resources>");

		// 进度信息
		jobState.append(progressXml);
		return block.operateSuccessWithBlock(jobState.toString());

	}
	
	/**
	 * Returns an empty string when the executing-jobs list is null, an empty process block when no
	 * context matches, and otherwise the block wrapping the job's progress XML.
	 */
	private String buildProgressXml(Scheduler scheduler,JobDetail jobDetail,JobKey jobKey,String taskId)
	{
		String proString="<resources type=\"process\">";
		JobExecutionContext context=null;
		List<JobExecutionContext> list=null;
		try {
			// An exception leaves list null, so the method returns an empty string rather than an
			// empty block.
			list=scheduler.getCurrentlyExecutingJobs();
		} catch (SchedulerException e) {
			//不会到此处
		}
		if(list==null)
			return "";
		
		Iterator<JobExecutionContext> it=list.iterator();
		while(it.hasNext())
		{
			context=it.next();
			// Quartz compares job details by key; a null jobDetail matches nothing, so the search
			// moves on to the registry.
			if(context.getJobDetail().equals(jobDetail))
				break;
			// Reset on every pass so that context is null when the loop ends without a match.
			context=null;
		}
		//既有可能是定时作业，直接去执行【这个list里只会有一个作业】，也有可能是及时执行的作业【不在上面的list内，需保存在自己定义的list内，然后进行查询】
		if(context==null)
		{ 
			
			JobStartInTimeContext doNowContexts=JobStartInTimeContext.getInstance();
			// The registry search uses the scheduler, the key and the task id together.
			context=doNowContexts.findJob(scheduler, jobKey, taskId);
			
			// The list size is only printed as a console trace and does not change the result.
			List<JobExecutionContext> testList=doNowContexts.getList();
			if(testList==null)
			{
				//什么都没有执行
				System.out.println("contextlist 为空");
			}
			else
			{
				System.out.println("list size....."+testList.size());
			}
		}
		
		if(context==null)
		{
			//未发现此存储的作业 进度信息
			proString+="</resources>";
			 return proString;
		}
		else
		{
			// Both kinds of context are expected to hold a GeoprocessorJob; its run context
			// supplies the progress XML.
			GeoprocessorJob geoprocessorJob= (GeoprocessorJob)context.getJobInstance();
			String subString=geoprocessorJob.getRunContext().getProgressAsXml();
			proString+=subString;
			proString+="</resources>";
			return proString;
		}
	}

	/**
	 * Matches an executing job by the name and group of its key, and falls back to the registry
	 * searched by key alone. Returns an empty string when neither has the job.
	 */
	private String findTaskId(Scheduler scheduler,JobDetail jobDetail) {
		JobExecutionContext context=null;
		List<JobExecutionContext> list=null;
		try {
			list=scheduler.getCurrentlyExecutingJobs();
		} catch (SchedulerException e) {
			//不会到此处
		}
		if(list!=null&&list.size()>0)
		{
			Iterator<JobExecutionContext> it=list.iterator();
			
			while(it.hasNext())
			{
				context=it.next();
				JobDetail detail=context.getJobDetail();
				if(detail.getKey().getName().equals(jobDetail.getKey().getName())&&detail.getKey().getGroup().equals(jobDetail.getKey().getGroup()))
					break;
				context=null;
			}
		}
		
		if(context==null)//如果没有在上面的list中找到，则尝试从即时执行的作业List中寻找
		{
			// jobDetail is never null here: without a detail the caller looks up the immediate job itself.
			context=JobStartInTimeContext.getInstance().findJob(jobDetail.getKey());
		}
		
		String taskIdString="";
		if(context==null)
			return taskIdString;
		
		JobDataMap  jobDataMap=context.getJobDetail().getJobDataMap();
		// A context whose data map has no taskId entry yields null, not an empty string.
		taskIdString=jobDataMap.getString("taskId");
		return taskIdString;
	}

	/**
	 * Looks up the task id of an immediately started job by its key. Returns "" when no context is found.
	 */
	private String findImmediateTaskId(JobKey jobKey) {
		JobExecutionContext context=JobStartInTimeContext.getInstance().findJob(jobKey);
		if(context==null)
			return "";
		return context.getJobDetail().getJobDataMap().getString("taskId");
	}
}
