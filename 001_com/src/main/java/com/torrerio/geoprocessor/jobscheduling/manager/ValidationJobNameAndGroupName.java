/*
 * Tells the client whether a group name or a job name is still free in a named scheduler. The type
 * field chooses the check: groupname uses validationGroupName, and jobname counts an existing job
 * detail under that name and group as taken. Both outcomes are success replies carrying true or
 * false. Any other text from the group check becomes a failure.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.ValidationNameMessParser;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobKey;

public class ValidationJobNameAndGroupName implements ISchedulerAction {

	@Override
	public String doAction(String message, Map extraMap) {
		/*
		 * 获取信息
		 * schName,name,type输入--group或者jobname(groupName 在jobName 不为空的时候 必写)
		 */
		ValidationNameMessParser parser = (ValidationNameMessParser) MessParserFactory.getInstace().create(14, message);
		parser.doParser();

		String name = parser.getName();
		String type = parser.getType();

		String schName = parser.getSchName();
		String groupName = parser.getGroupName();

		MessBlockToClient block = MessBlockToClient.getInstance();
		if (parser.getMsg() != "success") {
			return block.operateFailWithMess(parser.getMsg());
		}

		if (name.trim().length() <= 0 || type.trim().length() <= 0) {
			return block.operateFailWithMess("need nametype and name value..");
		}

		JobOperatorManager jobOperatorManager = new JobOperatorManager(schName);
		String value = "";
		// The type must match exactly, including case. Any other non-empty type leaves value
		// empty, which ends as a failure with an empty message.
		if (type.equals("groupname")) {
			value = jobOperatorManager.validationGroupName(name);
		} else if (type.equals("jobname")) {
			// true means free: no job is stored under this name and group.
			JobDetail jobDetail = jobOperatorManager.findJobInScheduler(JobKey.jobKey(name, groupName));
			if (jobDetail != null) {
				// false 存在
				value = "false";
			} else {
				value = "true";
			}
		}

		if (value.equals("true")) {
			return block.operateSuccessWithBlock("<validation-result>true</validation-result>");
		} else if (value.endsWith("false")) {
			return block.operateSuccessWithBlock("<validation-result>false</validation-result>");
		} else {
			return block.operateFailWithMess(value);
		}

	}

}
