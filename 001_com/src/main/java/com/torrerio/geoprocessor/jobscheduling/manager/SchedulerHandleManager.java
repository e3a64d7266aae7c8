/*
 * Maps the numeric action code of an incoming message to the ISchedulerAction that handles it.
 * getInstance hands out one shared manager, and createOperateAction builds a new action object on
 * every call. Action codes line up with parser numbers: JobStartInTime is code 12 and asks
 * MessParserFactory for parser 12, and ModifyJobTriggerTime is 19 for both.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.modeleroperate.GetDataList;
import com.torrerio.geoprocessor.modeleroperate.GetListForModeler;
import com.torrerio.geoprocessor.modeleroperate.GetLogDetail;
import com.torrerio.geoprocessor.modeleroperate.GetLogList;
import com.torrerio.geoprocessor.modeleroperate.GetProjectContent;
import com.torrerio.geoprocessor.modeleroperate.GetProjectList;
import com.torrerio.geoprocessor.modeleroperate.Login;
import com.torrerio.geoprocessor.modeleroperate.ModelAndProjectSubmit;

public class SchedulerHandleManager {
	/**
	 * Created on the first getInstance call; the synchronized accessor keeps two threads from each
	 * creating one.
	 */
	private static SchedulerHandleManager instance = null;

	// 判断收到消息需要执行何种操作
	public final static int NEWJOB_SCHEDULER = 0;// 将所要执行的作业设置到某个Scheduler之中
	public final static int JOBACTION_STATEQUERY = 1;// 查询作业状态
	
	/**
	 * Codes 2, 6 and 7 have no constant and no case, so createOperateAction returns null for them.
	 */
	public final static int JOBS_IN_GROUP = 3;// 某个组下的作业查看
	public final static int REMOVEJOB_INGROUP = 4;// 删除某个组下的某个作业
	public final static int REMOVEGROUP_INSCHEDULER = 5;// 删除某个调度器下的某个组
	
	public final static int CLEARALL_INSCHEDULER = 8;// 删除某个调度器
	public final static int MODELANDPROJECT_SUBMIT = 9;// 提交模型和工作空间
	public final static int GET_LIST_FOR_MODELER = 10;// 获取模型列表和数据列表
	public final static int GETLOGLIST_FOR_JOB = 11;// 获取作业的日志列表
	public final static int JOBSTART_INTIME = 12;// 及时启动作业
	public final static int GETLOG_DETAIL = 13;// 获取某个具体任务的运行状态
	public final static int VALIDATION_NAME = 14;// 验证作业名或者组名的可用性
	public final static int GET_PTOJECTLIST = 15;// 获取所有保存的工程文件名
	public final static int GET_PTOJECTCONTENT = 16;// 获取工程文件内容
	public final static int GET_DATALIST = 17;// 获取所有的数据文件
	public final static int LOGIN = 18;// 用户登陆验证
	public final static int MODIFY_TRIGGERTIME = 19;// 修改触发器时间
	public final static int GETJOBS_LINKEDMODELNAME = 20;//获取作业关联的模型文件列表

	public static synchronized SchedulerHandleManager getInstance() {
		if (null == instance) {
			instance = new SchedulerHandleManager();
		}
		return instance;
	}

	/**
	 * 创建一个相应类型的作业行为
	 * 
	 * @param actionType
	 * @return
	 */
	public synchronized ISchedulerAction createOperateAction(int actionType) {
		ISchedulerAction action = null;
		switch (actionType) {
		case NEWJOB_SCHEDULER:
			action = new AddJobToScheduler();
			break;
		case JOBACTION_STATEQUERY:
			action = new JobStateQuery();
			break;
			
		case JOBS_IN_GROUP:
			action = new GetJobsInScheduler();
			break;
		case REMOVEJOB_INGROUP:
			action = new RemoveJobInGroup();
			break;
		case REMOVEGROUP_INSCHEDULER:
			action = new RemoveGroupInScheduler();
			break;
			
		case CLEARALL_INSCHEDULER:
			action = new CleanAll();
			break;
		case MODELANDPROJECT_SUBMIT:
			action = new ModelAndProjectSubmit();
			break;
		case GET_LIST_FOR_MODELER:
			action = new GetListForModeler();
			break;
		case GETLOGLIST_FOR_JOB:
			action = new GetLogList();
			break;
		case JOBSTART_INTIME:
			action=new JobStartInTime();
			break;
		case GETLOG_DETAIL:
			action=new GetLogDetail();
			break;
		case VALIDATION_NAME:
			action=new ValidationJobNameAndGroupName();
			break;
		case GET_PTOJECTLIST:
			action=new GetProjectList();
			break;
		case GET_PTOJECTCONTENT:
			action=new GetProjectContent();
			break;
		case GET_DATALIST:
			action=new GetDataList();
			break;
		case LOGIN:
			action=new Login();
			break;
		case MODIFY_TRIGGERTIME:
			action=new ModifyJobTriggerTime();
			break;
		case GETJOBS_LINKEDMODELNAME:
			action=new GetJobLinkedModelName();
			break;
		// Unknown codes, including negative ones, fall through with action still null.
		default:
			break;
		}
		return action;
	}
}
