/*
 * Lists the jobs of a named scheduler whose stored jobClass equals a requested model name. A
 * type-20 parser supplies the scheduler and model names, and JobOperatorManager supplies the jobs.
 * Each match becomes
 * <job><jobDetail><job-name>…</job-name><job-group>…</job-group></jobDetail></job> inside <jobs>,
 * wrapped by operateSuccessWithBlock.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.GetJobLinkedModelNameMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;

/***
 * 根据模型名称，获取引用此模型的作业
 *
 */
public class GetJobLinkedModelName implements ISchedulerAction {
	@Override
	public String doAction(String msgBody, Map staticData) {
		MessParserFactory mf = MessParserFactory.getInstace();

		GetJobLinkedModelNameMessParser parser = (GetJobLinkedModelNameMessParser) mf
				.create(20, msgBody);
		parser.doParser();

		String sendMess;

		MessBlockToClient messclient = MessBlockToClient.getInstance();

		if (parser.getMsg() != "success") {
			sendMess = messclient.operateFailWithMess(parser.getMsg());
			return sendMess;
		}

		String schedulerName = parser.getSchedulerName();
		String modelName = parser.getModelName();

		// The request is refused with a fixed failure message when configuration properties are
		// not loaded.
		if (ConfigResourceLoader.getInstance().getProp() == null) {
			sendMess = messclient
					.operateFailWithMess("\u8d44\u6e90\u4fe1\u606f\u7f3a\u5931");
			return sendMess;
		}

		
		JobOperatorManager jm = new JobOperatorManager(schedulerName);

		List<JobDetail> jobs = jm.getJobsInScheduler();
		
		// A null job list yields an empty string rather than a failure block.
		if (jobs==null) {
			return "";
		}
		

		StringBuffer sb = new StringBuffer();
		sb.append("<jobs>");

		for (JobDetail job : jobs) {
			// The match uses the jobClass entry that AddJobToScheduler stores, which is the model
			// file name without folder or extension. For example, "clip" matches jobs using
			// /modeler/clip.xml.
			if (job.getJobDataMap().get("jobClass").equals(modelName)) {
				sb.append("<job>");

				sb.append("<jobDetail>");
				sb.append("<job-name>" + job.getKey().getName() + "</job-name>");
				sb.append("<job-group>" + job.getKey().getGroup()
						+ "</job-group>");
				sb.append("</jobDetail>");
				sb.append("</job>");
			}
		}
		sb.append("</jobs>");
		
		sendMess = messclient.operateSuccessWithBlock(sb.toString());

		return sendMess;
	}
}
