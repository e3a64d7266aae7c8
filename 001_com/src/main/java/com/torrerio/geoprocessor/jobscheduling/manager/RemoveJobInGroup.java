/*
 * Deletes the jobs whose keys the request lists from a named scheduler, using the scheduler called
 * default when no name is given. The keys are handled in list order: each is first checked for
 * existence and then deleted. The first missing job or failed delete ends the request with a
 * failure.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulerFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.RemoveJobMesParser;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/*
 * 在某个Scheduler中删除作业，
 */
public class RemoveJobInGroup implements ISchedulerAction {
	@Override
	@SuppressWarnings({"unchecked"})
	public String doAction(String message, Map extraMap) {
		// 解析
		RemoveJobMesParser parser = (RemoveJobMesParser) MessParserFactory.getInstace().create(4, message);
		parser.doParser();

		String schedulerName = parser.getSchedulerName();
		List<JobKey> jobKeys = parser.getJobKeys();

		MessBlockToClient block = MessBlockToClient.getInstance();
		if (parser.getMsg() != "success") {
			return block.operateFailWithMess(parser.getMsg());
		}

		// A blank scheduler name selects default.
		if (schedulerName.trim().length() <= 0) {
			schedulerName = "default";
		}

		Scheduler scheduler = null;
		try {
			scheduler = JobSchedulerFactory.getInstance().createSchedulerByStdWithName(schedulerName);
		} catch (Exception e) {
			// 返回此异常字符串
			return block.operateFailWithMess(e.getMessage());
		}

		if (scheduler == null) {
			return block.operateFailWithMess("scheduler null");
		}

		JobOperatorManager jobOperatorManager = new JobOperatorManager(scheduler);

		// Deletion is not all-or-nothing. With keys A, B and C where B is absent, A is removed,
		// the reply is jobDetail null, and C stays in place.
		for (Iterator<JobKey> iterator = jobKeys.iterator(); iterator.hasNext();) {
			JobKey jobKey = iterator.next();
			// 检查作业是否存在
			JobDetail jobDetail = jobOperatorManager.findJobInScheduler(jobKey);
			if (jobDetail == null) {
				return block.operateFailWithMess("jobDetail null");
			}

			String deleteResult = jobOperatorManager.deleteTheJob(jobKey);

			if (!deleteResult.equals("success")) {
				return block.operateFailWithMess(deleteResult);
			}

		}

		// An empty key list arrives here directly and reports success with nothing deleted.
		return block.operateSuccess();
	}

}
