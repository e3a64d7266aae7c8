/*
 * Removes one job group from a named scheduler. The request must name both the scheduler and the
 * group. The scheduler is obtained by name from the standard factory, and
 * JobOperatorManager.deleteGroupInScheduler does the deletion. A result of success becomes a plain
 * success reply; any other text becomes the failure message.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulerFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.RemoveGroupInSchedulerMessParser;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.util.Map;

import org.quartz.Scheduler;

/**
 * 在Scheduler中删除一组作业
 */
public class RemoveGroupInScheduler implements ISchedulerAction {
	@Override
	public String doAction(String message, Map extraMap) {
		// 解析参数
		RemoveGroupInSchedulerMessParser parser = (RemoveGroupInSchedulerMessParser) MessParserFactory.getInstace().create(5, message);
		parser.doParser();

		String schedulerName = parser.getSchedulerName();
		String groupName = parser.getJobGroupName();

		MessBlockToClient block = MessBlockToClient.getInstance();
		if (parser.getMsg() != "success") {
			return block.operateFailWithMess(parser.getMsg());
		}

		// Names that are empty or only spaces are rejected before any scheduler is created.
		if (schedulerName.trim().length() <= 0 || groupName.trim().length() <= 0) {
			return block.operateFailWithMess("need schedlName and goupname");
		}

		Scheduler scheduler = null;
		try {
			// An exception while getting the scheduler goes back to the client as its message.
			scheduler = JobSchedulerFactory.getInstance().createSchedulerByStdWithName(schedulerName);
		} catch (Exception e) {
			// 返回此异常字符串
			return block.operateFailWithMess(e.getMessage());
		}

		if (scheduler == null) {
			return block.operateFailWithMess("scheduler null");
		}

		JobOperatorManager jobOperatorManager = new JobOperatorManager(scheduler);
		String reStr = jobOperatorManager.deleteGroupInScheduler(groupName);
		if (reStr.equals("success")) {
			return block.operateSuccess();
		}
		return block.operateFailWithMess(reStr);
	}
}
