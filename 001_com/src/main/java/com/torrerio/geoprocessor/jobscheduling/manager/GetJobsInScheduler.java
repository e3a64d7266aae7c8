/*
 * Builds a paged listing of the jobs in one group of a named scheduler, with an optional filter on
 * each job's last run time. doAction parses a type-3 request and copies the filter and paging
 * values into instance fields. It then fetches the group's jobs, filters them by time, records the
 * filtered count, and slices out one page. Each job on the page is described with run counts from
 * task records and trigger details. The scheduler's group list and job count are prepended to the
 * listing.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulerFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.GetJobsInGroupMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerCreateFactory;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerRuleSeri;
import com.torrerio.geoprocessor.jobscheduling.util.CustomDateFormatUtil;
import com.torrerio.geoprocessor.jobscheduling.util.JobActionAccount;
import com.torrerio.geoprocessor.jobscheduling.util.JobStartInTimeContext;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.jobscheduling.util.TaskComparator;
import com.torrerio.geoprocessor.persistence.TaskEntity;
import com.torrerio.geoprocessor.persistence.TaskManipulate;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * 获取作业任务列表
 *
 */
public class GetJobsInScheduler implements ISchedulerAction {
	/**
	 * Failed scheduler lookups are logged as warnings, and the reply is still built from whatever
	 * data remains.
	 */
	private static Log logger = LogFactory.getLog(GetJobsInScheduler.class);
	/**
	 * These fields hold one request's state: doAction writes them, and filterByTime, paginate and
	 * describeGroups read them. They stay consistent only because doAction is synchronized on the
	 * instance.
	 */
	private boolean useFilter = false;
	private String startTime = "";
	private String endTime = "";
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * Holds the number of jobs after time filtering but before paging, reported as <job-count>.
	 */
	private int jobCount = 0;

	/**
	 * Synchronized because the filter, paging and count values are shared fields that helper
	 * methods read during the call.
	 */
	@Override

	public synchronized String doAction(String msgBody, Map staticData) {

		MessParserFactory mf = MessParserFactory.getInstace();

		GetJobsInGroupMessParser parser = (GetJobsInGroupMessParser) mf.create(
				3, msgBody);

		parser.doParser();

		String sendMess;

		MessBlockToClient messclient = MessBlockToClient.getInstance();

		if (parser.getMsg() != "success") {
			sendMess = messclient.operateFailWithMess(parser.getMsg());
			return sendMess;
		}

		String schedulerName = parser.getSchedulerName();
		
		String jobGroup = parser.getJobGroup();
		
		this.useFilter = parser.isUseFilter();
		
		if (useFilter) {
			this.startTime=parser.getStartTime();
			this.endTime=parser.getEndTime();
		}
		
		// Page size and page number arrive as text; a non-numeric value throws
		// NumberFormatException out of doAction.
		this.pageCount = Integer.parseInt(parser.getPageCount());
		this.currentPage = Integer.parseInt(parser.getThepage());
		
		// A zero in either value resets both, giving 10 jobs per page and page 1. For example,
		// page size 0 with page 3 returns page 1 of size 10.
		if (pageCount==0||currentPage==0) {
			pageCount=10;
			currentPage=1;
		}

		Scheduler sched = null;
		try {
			sched = JobSchedulerFactory.getInstance()
					.createSchedulerByStdWithName(schedulerName);
		} catch (Exception e) {			 
			sendMess = messclient.operateFailWithMess(e.getMessage());
			return sendMess;
		}

		// An empty group name is refused even when the scheduler exists.
		if (sched == null || jobGroup.trim().length() <= 0) {
			sendMess = messclient
					.operateFailWithMess("scheduler null and need groupname");
			return sendMess;
		} else {
			JobOperatorManager jm = new JobOperatorManager(sched);

			List<JobDetail> jobs = null;
			try {
				jobs = jm.getJobsInScheduler(jobGroup);
			} catch (SchedulerException e) {

				sendMess = messclient.operateFailWithMess(e.getMessage());

				return sendMess;
			}

			StringBuffer sb = new StringBuffer();
			sb.append("<jobs>");
			
			 
			// Filtering happens before counting, so job-count reports the filtered total, and
			// paging then works on that filtered list.
			List<JobDetail> filteredJobs=filterByTime(jobs);
			
			jobCount=filteredJobs.size();
			List<JobDetail> filterdJobsPaged=paginate(filteredJobs);
			 
			String jobDescribe = "";
			
			if (filterdJobsPaged != null&&filterdJobsPaged.size()>0) {
				for (int i = 0; i < filterdJobsPaged.size(); i++) {
					jobDescribe = describeJob(filterdJobsPaged.get(i),sched);
					if (jobDescribe.trim().length() > 0) {
						sb.append(jobDescribe);
					}
				}

			}
 
			sb.append("</jobs>");
			
			// The final block is <info>…</info> followed by <jobs>…</jobs>. describeGroups must
			// run after jobCount is set above.
			String groupDescribe=describeGroups(sched);
			
			groupDescribe=groupDescribe+sb;
			
			sendMess = messclient.operateSuccessWithBlock(groupDescribe);

			return sendMess;
		}

	}

	/**
	 * Each job becomes a <job> element with <job-detail> and <triggers>. Run totals and the last
	 * result come from getJobAccount, which runs a task query per job, and the state comes from
	 * getJobState.
	 */
	private String describeJob(JobDetail job,Scheduler sched) {
		String jobState;
		StringBuffer jobInfo = new StringBuffer();
		jobInfo.append("<job>");

		jobInfo.append("<job-detail>");

		jobInfo.append("<name>");
		jobInfo.append(job.getKey().getName());
		jobInfo.append("</name>");
 
		// jobId is read with getLong, matching the Long that AddJobToScheduler stores.
		String jobID=String.valueOf(job.getJobDataMap().getLong("jobId"));
		
		jobInfo.append("<job-id>");
		jobInfo.append(jobID);
		jobInfo.append("</job-id>");
		
		jobInfo.append("<group>");
		jobInfo.append(job.getKey().getGroup());
		jobInfo.append("</group>");
		
		jobInfo.append("<description>");
		jobInfo.append(job.getDescription());
		jobInfo.append("</description>");

		jobInfo.append("<job-class>");
		jobInfo.append(job.getJobDataMap().getString("jobClass"));
		jobInfo.append("</job-class>");

		JobActionAccount jobAccount = getJobAccount(jobID);
		
		jobInfo.append("<total-action>");
		jobInfo.append(jobAccount.getTotal());
		jobInfo.append("</total-action>");

		jobInfo.append("<action-success>");
		jobInfo.append(jobAccount.getNumOfSuccess());
		jobInfo.append("</action-success>");
		
		 
		
		jobInfo.append("<action-running>");
		jobInfo.append(jobAccount.getNumOfRunning());
		jobInfo.append("</action-running>");
				
		jobInfo.append("<last-result>");
		jobInfo.append(jobAccount.getLastExeResul());
		jobInfo.append("</last-result>");
		
		jobInfo.append("<create-time>");
		jobInfo.append(job.getJobDataMap().getString("createTime"));
		jobInfo.append("</create-time>");
		
		jobInfo.append("<job-state>");
		jobState=getJobState(sched,job);
		jobInfo.append(jobState);
		jobInfo.append("</job-state>");
		jobInfo.append("</job-detail>");

		List<? extends Trigger> triggers = null;
		try {
			// If the trigger lookup fails, the failure is logged and the job is emitted with an
			// empty <triggers></triggers> block.
			triggers = sched.getTriggersOfJob(JobKey.jobKey(job.getKey().getName()
					, job.getKey().getGroup()));
		} catch (SchedulerException e1) {
			logger.warn(e1.getMessage()); 
		}

		StringBuffer sbtriggers = new StringBuffer("<triggers>");

		// The rule saved at add time drives the next fire time and mode, rather than anything read
		// from the Quartz trigger.
		TriggerRuleSeri triRule=(TriggerRuleSeri) job.getJobDataMap().get("triRules");
		
		if (triggers == null) {
			sbtriggers.append("</triggers>");
			jobInfo.append(sbtriggers);
			jobInfo.append("</job>");
			
			return jobInfo.toString();
		}
		
		for (Trigger trigger : triggers) {
			sbtriggers.append("<trigger>");
			
			sbtriggers.append("<name>");
			sbtriggers.append(trigger.getKey().getName());
			sbtriggers.append("</name>");
			
			sbtriggers.append("<group>");
			sbtriggers.append(trigger.getKey().getGroup());
			sbtriggers.append("</group>");
			
			sbtriggers.append("<job-group>");
			sbtriggers.append(trigger.getJobKey().getGroup());
			sbtriggers.append("</job-group>");
			
			sbtriggers.append("<start-time>");
			sbtriggers.append(trigger.getStartTime());
			sbtriggers.append("</start-time>");
			
			sbtriggers.append("<cron-expression>");
			sbtriggers.append("</cron-expression>");
					
			// The previous fire time is the creation time of the newest task record found by
			// getJobAccount, not the trigger's own previous fire time.
			String prevFireTime=jobAccount.getLastExeTime();
			
			sbtriggers.append("<prevfiretime>");
			sbtriggers.append(prevFireTime);
			sbtriggers.append("</prevfiretime>");
	     
			
			
			// Without a stored rule, the trigger gets no nextfiretime, trigger-mode or
			// trigger-rule elements.
			if (triRule!=null) {
				sbtriggers.append("<nextfiretime>");
				String nextFireTime=TriggerCreateFactory.getInstance().getNextFireTime(triRule.getTriggerExp(), triRule.getTriggerMode());
				sbtriggers.append(nextFireTime);
				sbtriggers.append("</nextfiretime>");
	
				sbtriggers.append("<trigger-mode>");
				sbtriggers.append(triRule.getTriggerMode());
				sbtriggers.append("</trigger-mode>");
				
				sbtriggers.append("<trigger-rule>");
				sbtriggers.append(triRule.getTriggerRule());
				sbtriggers.append("</trigger-rule>");
			}
			 
			
			sbtriggers.append("</trigger>");
		}
		sbtriggers.append("</triggers>");

		jobInfo.append(sbtriggers);
		jobInfo.append("</job>");

		return jobInfo.toString();

	}

	/**
	 * Lists every job group name in the scheduler along with the current jobCount. A null
	 * scheduler or a failed lookup gives an empty groups block. A scheduler with zero groups gives
	 * an empty string, so no <info> block is sent.
	 */
	private String describeGroups(Scheduler sched) {
		if (sched==null) {
			return "<info><groups></groups></info>";
		}
		
		StringBuffer sbInfo = new StringBuffer("<info>");

		StringBuffer sb = new StringBuffer("<groups>");
		List<String> groups = null;
		try {
			groups = sched.getJobGroupNames();
		} catch (SchedulerException e1) {
			logger.warn(e1.getMessage());
		}

		if (groups==null) {
			return "<info><groups></groups></info>";
		}
		
		if (groups.size() > 0) {
			StringBuffer groupBlockValue;
			for (String group : groups) {
				groupBlockValue = new StringBuffer("<group-name>");
				groupBlockValue.append(group.toString());
				groupBlockValue.append("</group-name>");
				sb.append(groupBlockValue);
			}
		} else {
			return "";
		}

		sb.append("</groups>");
		
		sbInfo.append(sb);
		
		sbInfo.append("<job-count>");
		sbInfo.append(this.jobCount);
		sbInfo.append("</job-count>");
		
		sbInfo.append("</info>");
		
		 
		
		return sbInfo.toString();
	}

	/**
	 * A job is "running" if an executing job has the same name and group, or if
	 * JobStartInTimeContext finds its key; otherwise it is "ready".
	 */
	private String getJobState(Scheduler sched,JobDetail job) {
		List<JobExecutionContext> ccJobs = null;
		try {
			ccJobs = sched.getCurrentlyExecutingJobs();
		} catch (SchedulerException e1) {
			logger.warn(e1.getMessage());
		}

		// 在当前正在执行的作业中查找
		JobExecutionContext ctx = null;
		if (ccJobs != null && ccJobs.size() > 0) {
			Iterator<JobExecutionContext> ctxs = ccJobs.iterator();
			while (ctxs.hasNext()) {
				ctx = ctxs.next();
				JobDetail cjob = ctx.getJobDetail();

				if (cjob.getKey().getName().equals(job.getKey().getName())
						&& cjob.getKey().getGroup().equals(job.getKey().getGroup())) {
					break;
				} else {
					// ctx is cleared on each mismatch, so it ends non-null only when break kept
					// the matching context.
					ctx = null;
				}
			}
		}

		if (ctx == null) {
			JobStartInTimeContext tc = JobStartInTimeContext.getInstance();

			ctx = tc.findJob(job.getKey());
		}

		if (ctx == null) {
			return "ready";
		}else {
			return "running";
		} 
	}
	
	/**
	 * Counts a job's task records by status: 2 is success, 3 is failure, 1 is running, and other
	 * statuses count only toward the total. For example, statuses [2,3,1,0] give total 4, with one
	 * each of success, failure and running.
	 */
	private JobActionAccount getJobAccount(String jobID) {
		JobActionAccount jobAcc =new JobActionAccount();
		
		// A null or empty id returns a fresh account without querying.
		if (jobID==null) {
			return jobAcc;
		}
		
		if (jobID.length() <=0) {
			return jobAcc;
		}

		TaskManipulate manipulate = new TaskManipulate();

		List<TaskEntity> jobActions = manipulate.queryByJobId(jobID);

		int total = 0;
		int success = 0;
		int fail = 0;

		int running = 0;
		String lastExeResult = "";
		 
		
		int jobActionStatus;

		total = jobActions.size();

		for (int i = 0; i < total; i++) {
			jobActionStatus = jobActions.get(i).getStatus();

			switch (jobActionStatus) {
			case 2:
				success++;

				break;

			case 3:
				fail++;

				break;
			case 1:
				running++;

				break;

			}
 
		}
		
		//排序，获得最新时间进行返回
		TaskComparator fc = new TaskComparator();
		// After sorting with TaskComparator, the first record is taken as the newest. Its status 0
		// to 3 selects a fixed result text; any other status leaves the text empty.
		Collections.sort(jobActions, fc);
		
		if (total>0) {
			TaskEntity job = jobActions.get(0);
			
			jobActionStatus=job.getStatus();
			switch (jobActionStatus) {
			case 2:
				lastExeResult="\u6267\u884c\u6210\u529f";

				break;

			case 3:
				lastExeResult="\u6267\u884c\u5931\u8d25";

				break;
			case 0:
				lastExeResult="\u521d\u59cb\u5316";

				break;
			case 1:
				lastExeResult="\u6b63\u5728\u6267\u884c";

				break;
			}
			 
			jobAcc.setLastExeResul(lastExeResult);
			jobAcc.setLastExeTime(job.getCreateTime());
			
			// 上次执行结果，上次执行时间
		}
		
		jobAcc.setTotal(total);

		jobAcc.setNumOfSuccess(success);
		jobAcc.setNumOfFail(fail);
		jobAcc.setNumOfRunning(running);
		
		return jobAcc;
	}

	/**
	 * The range is inclusive at both ends. For example, with start 08:00 and end 09:00, a current
	 * time of 09:00 is in range. If any of the three strings fails to parse, the result is false.
	 */
	private boolean isInTimeRange(String startTime, String endTime,
			String curTime) {
		boolean result = true;

		CustomDateFormatUtil cdf = new CustomDateFormatUtil();
		Date start, end,current;

		start = cdf.dateFormatterStringToDate(startTime);
		end = cdf.dateFormatterStringToDate(endTime);
		current=cdf.dateFormatterStringToDate(curTime);

		if (start == null || end == null||current==null) {
			result = false;
		} else if (current.equals(start) || current.equals(end)) {
			result = true;
		} else if (current.after(start) && current.before(end)) {
			result = true;
		} else {
			result = false;
		}

		return result;

	}
	
	/**
	 * Pages are numbered from 1. With a page size of 10 and page 3, the indices run from 20 to 29.
	 * With 25 jobs, 29 is clamped to 24, so five jobs are returned. The result is a subList view
	 * of the input list.
	 */
	private List<JobDetail> paginate(List<JobDetail> alljobs) {
		List<JobDetail> result=null;
		 
		
		int fromIndex=this.pageCount*(this.currentPage-1);
		int toIndex=this.pageCount*this.currentPage-1;
		
		// 请求的页超出结果范围时返回空列表
		if (fromIndex>=alljobs.size()) {
			return new LinkedList<JobDetail>();
		}
		
		if (toIndex>=alljobs.size()) {
			toIndex = alljobs.size()-1;
		}
		
		result = alljobs.subList(fromIndex, toIndex+1);
		
		 return result;
	}

	/**
	 * With the filter off, the input list is returned unchanged. With it on, a job is kept only
	 * when the creation time of its newest task record falls in the requested range. This costs
	 * one task query per job, before describeJob queries again for the jobs on the page.
	 */
	private List<JobDetail> filterByTime(List<JobDetail> alljobs) {
		int total = alljobs.size();
		JobDetail job = null;
		
		String lastRunTime="";
		String jobID="";
		JobActionAccount jobAccount=null;
		 List<JobDetail> filteredJob=new LinkedList<JobDetail>();
		if (this.useFilter) {
			for (int i = 0; i < total; i++) { 
				job = alljobs.get(i);
				jobID=String.valueOf(job.getJobDataMap().getLong("jobId"));
 
				jobAccount=getJobAccount(jobID);
				 
				lastRunTime=jobAccount.getLastExeTime();
				
				if (isInTimeRange(this.startTime, this.endTime, lastRunTime)) {
					filteredJob.add(job);
				}
			}
			
		}else {
			return alljobs;
		}
		
		return filteredJob;
		
	}
}
