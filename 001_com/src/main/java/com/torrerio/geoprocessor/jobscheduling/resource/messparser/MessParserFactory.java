package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import com.torrerio.geoprocessor.jobscheduling.manager.SchedulerHandleManager;

/**
 * 消息解析类工厂：按请求类型（SchedulerHandleManager 中的作业行为编号）创建对应的消息解析类，
 * 解析由调用者通过 doParser 进行。
 */
public class MessParserFactory {
	private static MessParserFactory instance = null;

	private MessParserFactory() {
	}

	/**
	 * Created on first use. Synchronized, so only one factory is made.
	 */
	public static synchronized MessParserFactory getInstace() {
		if (instance == null) {
			instance = new MessParserFactory();
		}
		return instance;
	}

	/**
	 * @param type 作业行为编号
	 * @param content 客户端消息
	 * @return 消息解析类，未知编号返回 null
	 */
	public AbMessParser create(int type, String content) {
		// Each call returns a new parser, so no parser is shared between messages.
		switch (type) {
		case SchedulerHandleManager.NEWJOB_SCHEDULER:
			return new AddJobToSchedulerMessParser(content);
		case SchedulerHandleManager.JOBACTION_STATEQUERY:
			return new JobStateQueryMessParser(content);
		case SchedulerHandleManager.JOBS_IN_GROUP:
			return new GetJobsInGroupMessParser(content);
		case SchedulerHandleManager.REMOVEJOB_INGROUP:
			return new RemoveJobMesParser(content);
		case SchedulerHandleManager.REMOVEGROUP_INSCHEDULER:
			return new RemoveGroupInSchedulerMessParser(content);
		case SchedulerHandleManager.MODELANDPROJECT_SUBMIT:
			return new ModelSubmitMessParser(content);
		case SchedulerHandleManager.GET_LIST_FOR_MODELER:
			return new GetListMessParser(content);
		case SchedulerHandleManager.GETLOGLIST_FOR_JOB:
			return new GetLogListMessParser(content);
		case SchedulerHandleManager.JOBSTART_INTIME:
			return new JobStartInTimeMessParser(content);
		case SchedulerHandleManager.GETLOG_DETAIL:
			return new GetLogDetailMessParser(content);
		case SchedulerHandleManager.VALIDATION_NAME:
			return new ValidationNameMessParser(content);
		case SchedulerHandleManager.GET_PTOJECTLIST:
			return new GetProjectListMessParser(content);
		case SchedulerHandleManager.GET_PTOJECTCONTENT:
			return new GetProjectContentMessParser(content);
		case SchedulerHandleManager.LOGIN:
			return new LoginMessParser(content);
		case SchedulerHandleManager.MODIFY_TRIGGERTIME:
			return new ModifyJobTriggerMessParser(content);
		case SchedulerHandleManager.GETJOBS_LINKEDMODELNAME:
			return new GetJobLinkedModelNameMessParser(content);
		default:
			// Callers must check for null before calling doParser.
			return null;
		}
	}
}
