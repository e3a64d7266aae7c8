/*
 * Handles a request to register one job with a named Quartz scheduler. The body is parsed by a
 * type-0 parser, and the required fields and the config root path are checked. The job's parameter
 * text is then written to an XML file under that root. Finally a JobDetail and a trigger built
 * from the first parsed trigger are handed to JobOperatorManager. Every outcome comes back as a
 * MessBlockToClient string: either a failure message or a success block carrying the new job id
 * and next fire time.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.job.JobCreateFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.FileManager;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.AddJobToSchedulerMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerCreateFactory;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerInfo;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Trigger;

/**
 * 添加作业任务
 *
 *
 */
public class AddJobToScheduler implements ISchedulerAction {
	/**
	 * 添加作业任务到调度引擎
	 */
	@Override
	public String doAction(String msgBody, Map staticData) {
		// Factory type 0 must produce an AddJobToSchedulerMessParser, or the cast throws
		// ClassCastException. doParser must run before any getter is read.
		MessParserFactory mf = MessParserFactory.getInstace();
		AddJobToSchedulerMessParser parser = (AddJobToSchedulerMessParser) mf
				.create(0, msgBody);
		parser.doParser();
		String sendMess;
		MessBlockToClient messClient = MessBlockToClient.getInstance();

		// Any parse result other than "success" is sent back to the client as the failure text.
		if (parser.getMsg() != "success") {
			sendMess = messClient.operateFailWithMess(parser.getMsg());
			return sendMess;
		}
		String schedulerName = "";

		schedulerName = parser.getSchedulerName();

		JobKey jobKey = parser.getJobKey();
		
		// The job id is the current time in milliseconds. It is stored in the job data as a Long,
		// returned in the success block, and read back with getLong by GetJobsInScheduler.
		Long jobId=System.currentTimeMillis();
		String jobClass = parser.getJobClass();
		String jobDes = parser.getJobDes();
		String createTime = parser.getJobCreateTime();
		if (jobKey == null) {
			sendMess = messClient
					.operateFailWithMess("jobkey null");
			return sendMess;
		}

		// The parameter file name joins job name and class. For example, name "daily" with class
		// "clip" gives "daily_clip", stored as /parameters/daily_clip.xml.
		String jobFilePath= jobKey.getName()
				+ "_" + jobClass;
		String jobParameters = parser.getJobParameters();

		TriggerInfo triggerSeri = null;

		try {
			// Only the first trigger is used. A missing or empty trigger list throws here, and the
			// exception message becomes the failure reply.
			triggerSeri = parser.getTriggers().get(0);
		} catch (Exception e) {
			sendMess = messClient.operateFailWithMess(e.getMessage());
			return sendMess;
		}

		// A blank job name, job class or scheduler name, or a trigger without a key, is rejected
		// before any file or scheduler work.
		if (jobKey.getName().trim().length() <= 0
				|| jobClass.trim().length() <= 0
				|| triggerSeri.getTriggerKey() == null
				|| schedulerName.trim().length() <= 0) {
			sendMess = messClient
					.operateFailWithMess("need information of scheduler and job");
			return sendMess;
		}
		if (ConfigResourceLoader.getInstance().getProp() == null) {
			sendMess = messClient
					.operateFailWithMess("\u8d44\u6e90\u4fe1\u606f\u7f3a\u5931");
			return sendMess;
		}

		String rootPath = ConfigResourceLoader.getInstance().getProp()
				.getProperty("geoprocessor_root_path");
		// These paths stay relative to the root in the job data map; the file itself is written at
		// rootPath plus the relative path.
		String parameterPath = "/parameters/" + jobFilePath+ ".xml";
		String modelerPath = "/modeler/"
				+ jobClass + ".xml";

		if (rootPath == null || rootPath.length() <= 0) {
			sendMess = messClient
					.operateFailWithMess("\u6839\u8def\u5f84\u8bfb\u53d6\u51fa\u9519\u3002");
			return sendMess;
		}

		FileManager fmgr = new FileManager();

		try {
			// Rejects names that resolve outside their folder. For example, job name "../x" with
			// class "c" canonicalizes to rootPath/x_c.xml, which is not under rootPath/parameters,
			// so nothing is written.
			if (!isInsideFolder(rootPath + "/parameters", rootPath + parameterPath)
					|| !isInsideFolder(rootPath + "/modeler", rootPath + modelerPath)) {
				sendMess = messClient
						.operateFailWithMess("invalid job name or job class");
				return sendMess;
			}
			// The parameter file is written before any scheduler call.
			fmgr.writeFile(jobParameters, rootPath + parameterPath);
		} catch (IOException e1) {
			sendMess = messClient.operateFailWithMess(e1.getMessage());
			return sendMess;
		}

		try {
			JobOperatorManager jo = new JobOperatorManager(schedulerName);

			JobCreateFactory jobCreateFactory = JobCreateFactory.getInstance();

			JobDetail job = jobCreateFactory.createJobByType(jobKey, jobDes,
					"geoprocessor_job");

			// These keys are read later: jobClass by GetJobLinkedModelName, and jobId, createTime
			// and triRules by GetJobsInScheduler.
			job.getJobDataMap().put("jobfilepath", modelerPath);
			job.getJobDataMap().put("parameterpath",
					parameterPath);
			job.getJobDataMap().put("jobClass", jobClass);
			job.getJobDataMap().put("jobId", jobId);
			job.getJobDataMap().put("createTime", createTime);
			job.getJobDataMap().put("triRules",
					triggerSeri.getTriggerRule());

			String result = "";

			// The trigger info receives the job key before the factory turns it into a Quartz
			// trigger.
			triggerSeri.setJobKey(jobKey);
			TriggerCreateFactory tf = TriggerCreateFactory.getInstance();

			Trigger trigger = tf.createTriggerByType(triggerSeri).getTrigger();

			// A null trigger means the factory could not build one; the reason is taken from the
			// trigger info's create message.
			if (trigger == null) {
				sendMess = messClient
						.operateFailWithMess(triggerSeri.getCreateMsg());
				return sendMess;
			}

			result = jo.addJobToScheduler(job, trigger);

			// On success the reply carries <properties> with a jobid property and a nextfiretime
			// property, computed from the cron expression and trigger mode.
			if (result.equals("success")) {
				StringBuffer sb=new StringBuffer();
				sb.append("<properties>");

				sb.append("<property type=\"jobid\">");
				sb.append(jobId);
				sb.append("</property>");
				
				
				sb.append("<property type=\"nextfiretime\">");
				String nextfiretime=tf.getNextFireTime(triggerSeri.getCronExpression(), triggerSeri.getTriggerMode());
				sb.append(nextfiretime);
				sb.append("</property>");
				
				sb.append("</properties>");

				sendMess = messClient.operateSuccessWithChildBlock(sb
						.toString());
			} else {
				sendMess = messClient.operateFailWithMess(result);
			}

		} catch (Exception e) {
			// Any exception from the scheduler, the factories or the job data map is reported with
			// its message.
			sendMess = messClient.operateFailWithMess(e.getMessage());
		}

		return sendMess;
	}

	/**
	 * Both paths are canonicalized, which resolves "." and ".." segments. Path.startsWith compares
	 * whole name elements, so rootPath/parametersX/a is not inside rootPath/parameters. The folder
	 * itself is also rejected.
	 */
	private static boolean isInsideFolder(String folder, String filePath)
			throws IOException {
		File base = new File(folder).getCanonicalFile();
		File target = new File(filePath).getCanonicalFile();
		return target.toPath().startsWith(base.toPath())
				&& !target.equals(base);
	}
}
