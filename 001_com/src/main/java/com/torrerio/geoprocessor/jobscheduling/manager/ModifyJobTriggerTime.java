/*
 * Changes when an existing job fires. The steps are ordered so that nothing is changed until the
 * new trigger has been built and the old triggers have been read. Deleting the job removes its
 * triggers from the scheduler, so they must be captured first. The new rule is stored under
 * triRules before the job is re-added. On success the client gets the job id and next fire time;
 * on failure the old rule and triggers are restored.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobOperatorManager;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.ModifyJobTriggerMessParser;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerCreateFactory;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerInfo;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * 用于修改触发器的触发时间描述
 * 
 */
public class ModifyJobTriggerTime implements ISchedulerAction {

	/**
	 * Replaces the trigger of an existing job by deleting the job and adding it back with a new
	 * trigger; when the new trigger cannot be built the job is left as it was, and when it cannot be
	 * added the job is added back with its former triggers.
	 */
	@Override
	public String doAction(String message, Map extraMap) {
		// 解析消息
		ModifyJobTriggerMessParser parser = (ModifyJobTriggerMessParser) MessParserFactory.getInstace().create(19, message);
		parser.doParser();

		MessBlockToClient block = MessBlockToClient.getInstance();
		// 解析消息错误
		if (!"success".equals(parser.getMsg())) {
			return block.operateFailWithMess(parser.getMsg());
		}

		// 继续XML消息的进一步解析
		String schedulerName = parser.getSchedulerName();
		JobKey jobKey = parser.getJobKey();
		TriggerInfo newTriggerInfo = parser.getTriggerInfo();

		// 检查资源加载是否成功
		if (ConfigResourceLoader.getInstance().getProp() == null) {
			return block.operateFailWithMess("资源信息缺失");
		}
		JobOperatorManager jobOperatorManager = new JobOperatorManager(schedulerName);

		// 先从Scheduler中获取jobDetail
		JobDetail jobDetail = jobOperatorManager.findJobInScheduler(jobKey);
		if (jobDetail == null) {
			return block.operateFailWithMess("未能找到存储的作业详细信息。");
		}

		// 生成一个新的触发器，它须带上此作业的标识

		newTriggerInfo.setJobKey(jobKey);
		Trigger trigger = TriggerCreateFactory.getInstance().createTriggerByType(newTriggerInfo).getTrigger();
		if (trigger == null) {
			return block.operateFailWithMess(newTriggerInfo.getCreateMsg());
		}

		// 记下原触发器，重新添加失败时用它恢复此作业
		List<? extends Trigger> oldTriggers;
		try {
			// Read before the delete, because deleting the job also removes its triggers.
			oldTriggers = jobOperatorManager.getScheduler().getTriggersOfJob(jobKey);
		} catch (SchedulerException e) {
			return block.operateFailWithMess(e.getMessage());
		}

		// 首先删除此作业
		String deleteResult = jobOperatorManager.deleteTheJob(jobKey);
		if (!deleteResult.equals("success")) {
			return block.operateFailWithMess("作业删除失败，触发器时间修改无效" + deleteResult);
		}

		// 修改相应的数据后重新添加
		Object oldRules = jobDetail.getJobDataMap().put("triRules", newTriggerInfo.getTriggerRule());
		String reMess = jobOperatorManager.addJobToScheduler(jobDetail, trigger);
		String mess = "";
		if (reMess.equals("success")) {
			mess += "<properties>";
			// 获取jobId
			mess += "<property type=\"jobid\">";
			mess += jobDetail.getJobDataMap().get("jobId");
			mess += "</property>";
			// 下次启动时间
			mess += "<property type=\"nextfiretime\">";
			// The next fire time is computed from the new trigger's cron expression and mode, not
			// read back from the scheduler.
			mess += TriggerCreateFactory.getInstance().getNextFireTime(newTriggerInfo.getCronExpression(), newTriggerInfo.getTriggerMode());
			mess += "</property>";
			mess += "</properties>";
			return block.operateSuccessWithChildBlock(mess);
		} else {
			jobDetail.getJobDataMap().put("triRules", oldRules);
			try {
				// The detail and a copy of the old triggers are scheduled again in one call with
				// replace set to false. If that also fails, its message is appended to the
				// add-failure text returned to the client.
				jobOperatorManager.getScheduler().scheduleJob(jobDetail, new HashSet<Trigger>(oldTriggers), false);
			} catch (SchedulerException e) {
				reMess += " " + e.getMessage();
			}
			return block.operateFailWithMess(reMess);
		}

	}

}
