/*
 * Runs a geoprocessing job at once instead of on a trigger schedule, while still tying it to a
 * named Quartz scheduler. doAction parses the request and makes sure the scheduler exists and is
 * started. It then builds a JobDetail whose data map points at the job's modeler and parameter XML
 * files, and passes it to actionDo. actionDo wraps the detail in a hand-built execution context
 * and registers that context in the shared JobStartInTimeContext, where JobStateQuery looks for it
 * later. It then starts the job through JobDoNoew. The task id sent back to the client is the
 * start time in milliseconds, the same value stored as taskId in the job data.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulerFactory;
import com.torrerio.geoprocessor.jobscheduling.job.GeoprocessorJob;
import com.torrerio.geoprocessor.jobscheduling.job.JobCreateFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.JobStartInTimeMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.JobStartInTimeContext;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

/**
 * 及时启动此作业，但想进入调度系统统一管理
 */
public class JobStartInTime implements ISchedulerAction {

	/**
	 * On success the reply is a taskid result block; every checked failure becomes a failure
	 * message from MessBlockToClient.
	 */
	@Override
	@SuppressWarnings({"rawtypes"})
	public String doAction(String message, Map extraMap) {
		// 解析参数
		JobStartInTimeMessParser parser = (JobStartInTimeMessParser) MessParserFactory.getInstace().create(12, message);
		parser.doParser();

		MessBlockToClient block = MessBlockToClient.getInstance();
		if (parser.getMsg() != "success") {
			return block.operateFailWithMess(parser.getMsg());
		}

		String schedulerName = parser.getSchedulerName();
		// The job id must be a decimal long; an empty or non-numeric value throws
		// NumberFormatException out of doAction.
		long jobId = Long.parseLong(parser.getJobId());
		String fileName = parser.getJobAction();

		// 不管何种类型的作业，都采用作业标准的形式下执行操作
		String jobFileName = fileName;
		JobKey jobKey = parser.getJobKey();

		// All three names must be non-empty. Only the scheduler name is trimmed first, so a job
		// name or group made of spaces passes this check.
		if (jobKey.getName().length() <= 0 || jobKey.getGroup().length() <= 0 || schedulerName.trim().length() <= 0) {
			return block.operateFailWithMess("need information for scheduler and job");
		}

		// 根据 schedulerName,groupName和jobName的信息，在Scheduler中创建作业，然后立即执行
		Scheduler scheduler = JobSchedulerFactory.getInstance().getSchedulerByName(schedulerName);
		// A scheduler that does not exist yet is created under the requested name; a failure
		// leaves it null, and the next block reports that.
		if (scheduler == null) {
			try {
				// 如果没有找到此Scheduler，则尝试创建
				scheduler = JobSchedulerFactory.getInstance().createSchedulerByStdWithName(schedulerName);
			} catch (Exception e) {
				// 忽略 ,后续处理时再检查
			}
		}

		try {
			if (scheduler == null) {
				return block.operateFailWithMess("获取Scheduler实例失败");
			}
			// A scheduler still in standby is started; a SchedulerException here is swallowed and
			// the request carries on.
			if (!scheduler.isStarted()) {
				scheduler.start();
			}
		} catch (SchedulerException e) {
			// 忽略
		}

		//是标准作业or传统作业，都设置对应的工作空间文件、参数文件
		String fileName1 = jobKey.getName() +"_"+ fileName;
		// For job name j1 and action buf, the parameter file is /parameters/j1_buf.xml and the
		// modeler file is /modeler/buf.xml.
		String pararmetersfileUrl = "/parameters/" + fileName1 + ".xml";
		String modelerUrl = "/modeler/" + fileName + ".xml";
		// Rejects names that leave their folder once normalized; for example, action ../x gives
		// /modeler/../x.xml, which becomes /x.xml, outside /modeler.
		if (!isInsideFolder("/parameters", fileName1 + ".xml") || !isInsideFolder("/modeler", fileName + ".xml")) {
			return block.operateFailWithMess("invalid job file name");
		}
		// 根据jobKey生成JobDetail对象
		JobDetail jobDetail = JobCreateFactory.getInstance().createJobByType(jobKey, "及时启动", "geoprocessor_job");
		// The action name, both file paths and the numeric job id go into the job data map, where
		// the running job and later queries can read them.
		jobDetail.getJobDataMap().put("filePath", jobFileName);
		jobDetail.getJobDataMap().put("jobfilepath", modelerUrl);
		jobDetail.getJobDataMap().put("parameterpath", pararmetersfileUrl);
		jobDetail.getJobDataMap().put("jobId", jobId);
		String reMess = actionDo(scheduler, jobDetail);
		String messPart1 = "";
		// actionDo returns either fail or success:<millis>; the part after the colon becomes the
		// task id, so success:12345 yields 12345.
		if (reMess.contains("success")) {
			String[] tmpStrings = reMess.split(":");
			messPart1 = tmpStrings[1];
			reMess = "success";
		}

		String mess = "";
		if (reMess.equals("success")) {

			mess += "<result type=\"taskid\" >";
			mess += messPart1;
			mess += "</result>";
			return block.operateSuccessWithBlock(mess);
		} else {
			return block.operateFailWithMess(reMess);
		}
	}

	/**
	 * True only when folder/relativeName, after normalization, lies strictly below folder. The
	 * folder itself, a path that climbs out with .., and a name the platform cannot parse as a
	 * path all give false.
	 */
	private static boolean isInsideFolder(String folder, String relativeName) {
		try {
			Path base = Paths.get(folder).normalize();
			Path resolved = base.resolve(relativeName).normalize();
			return resolved.startsWith(base) && !resolved.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/*
	 * 这个方法是及时去顶一个作业来执行
	 */
	public String actionDo(Scheduler scheduler, JobDetail jobDetail) {
		String result = "success";
		GeoprocessorJob job = new GeoprocessorJob();// 作业实例
		// 生成一个Trigger
		OperableTrigger trigger = (OperableTrigger) TriggerBuilder.newTrigger().build();
		// The bundle carries no calendar or fire times. The context pairs it with a fresh
		// GeoprocessorJob, which JobStateQuery later casts back to read progress.
		TriggerFiredBundle bundle = new TriggerFiredBundle(jobDetail, trigger, null, false, null, null, null, null);
		JobExecutionContextImpl context = new JobExecutionContextImpl(scheduler, bundle, job);
		// Registration comes before the start so a status query can find the context. If the
		// registry refuses it, fail is returned and no job is started.
		if (!JobStartInTimeContext.getInstance().addEle(context)) {
			result = "fail";
			return result;
		}
		String strCurrentTime = String.valueOf(System.currentTimeMillis());
		// 设置作业id到JobDetail中，前端查询作业状态需要用
		jobDetail.getJobDataMap().put("taskId", strCurrentTime);
		JobDoNoew jobDoNoew = new JobDoNoew();
		jobDoNoew.setContext(context);
		jobDoNoew.setJob(job);
		jobDoNoew.start();

		result += (":" + strCurrentTime);
		return result;
	}

}
