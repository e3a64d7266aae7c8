/*
 * Runs one scheduled geoprocessing task under Quartz. It resolves the job's XML file path and
 * parameter file path against the geoprocessor_root_path property, reads both files on two
 * concurrent threads, and hands their contents to EngineManager with a new RunningContext. Each
 * failure before execution marks that context FAILED with an error message and returns early. The
 * context is kept in a field so getRunContext can return the context of the latest run on this
 * instance.
 */
package com.torrerio.geoprocessor.jobscheduling.job;

import com.torrerio.geoprocessor.common.ProcessStatus;
import com.torrerio.geoprocessor.core.RunningContext;
import com.torrerio.geoprocessor.executeengine.EngineManager;
import com.torrerio.geoprocessor.jobscheduling.listener.SchedulerServletContextListener;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.util.JobStartInTimeContext;
import com.torrerio.geoprocessor.jobscheduling.util.ReadFileUsingFileManaThread;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class GeoprocessorJob implements Job {
	/**
	 * 运行期上下文
	 */
	private RunningContext runContext = null;
	
	/** 空间处理日志使用 */
	private static Log log = LogFactory.getLog(SchedulerServletContextListener.class); 
	
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		//获得作业环境上下文
		JobDetail job = context.getJobDetail();
		JobDataMap jobDataMap = job.getJobDataMap();
		
		// Fallback instance id: the current millisecond clock value as text. It is used only when
		// the data map carries no non-blank taskId.
		String taskId=String.valueOf(System.currentTimeMillis());
		Long jobId=jobDataMap.getLong("jobId");

		//系统目录层级
		String fileManaRoot=ConfigResourceLoader.getInstance().getProp().getProperty("geoprocessor_root_path");
		
		//获得任务的xml文件路径、任务参数文件路径
		//所有的job都在调用时候设置相对路径
		String jobfilepath=fileManaRoot+jobDataMap.getString("jobfilepath");
		String paramFilePath=fileManaRoot+jobDataMap.getString("parameterpath");
		
		//任务的实例ID，没有时使用当前时间并写回jobDataMap
		String instanceId=jobDataMap.getString("taskId");
		// A blank id counts as missing. For example, "  " trims to length 0, so the clock value is
		// used and the next step stores it back under taskId.
		taskId=(instanceId!=null&&instanceId.trim().length()>0)?instanceId:taskId;
		if(null==instanceId||instanceId.trim().length()<=0){
			jobDataMap.put("taskId", taskId);
		}
		
		//1,运行上下文创建
		runContext=new RunningContext(taskId);
		runContext.setJobID(jobId);
		runContext.setTaskId(taskId);
		
		//2,测试与加载资源文件
		String algorithmPropStr=null,algorithmparam=null;
		//读取任务xml文件与参数文件
		if(fileManaRoot!=null&&fileManaRoot.length()>0){
			//使用多线程读取xml文件
			ReadFileUsingFileManaThread xmlReadMana=new ReadFileUsingFileManaThread(jobfilepath);//多线程读取，构造
			ReadFileUsingFileManaThread paramReadMana=new ReadFileUsingFileManaThread(paramFilePath);
			
			// Both reads run concurrently. The joins below block until each thread finishes, so
			// getMsg and getFileContent are read only after the threads have set them.
			xmlReadMana.start();
			paramReadMana.start();
			
			try {
				xmlReadMana.join();
				paramReadMana.join();
			} catch (InterruptedException e) {
				// Interrupted while waiting: the task is registered on the context before its
				// status is set, and the run ends without reaching the engine.
				runContext.addTask();//添加任务
				runContext.updateProcessStatus(ProcessStatus.FAILED);
				runContext.writeError(e.getMessage());
				return;
			}
			
			//读取成功则取得文件内容
			if(xmlReadMana.getMsg().equals("success")){
				// The reader reports success through the exact message "success". Any other
				// message counts as a read failure.
				algorithmPropStr=xmlReadMana.getFileContent();//获得算法的包括输入输出的xml数据
			}else{
				runContext.addTask();//添加任务
				runContext.updateProcessStatus(ProcessStatus.FAILED);
				runContext.writeError("任务执行所需要的xml文件读取失败");
				return;
			}
			
			//读取参数值
			if(paramReadMana.getMsg().equals("success")){
				algorithmparam=paramReadMana.getFileContent();//获得算法的参数
			}else{
				runContext.addTask();//添加任务
				runContext.writeError("任务执行所需要的参数文件读取失败");
				runContext.updateProcessStatus(ProcessStatus.FAILED);
				return;
			}
			
			EngineManager engineManager=new EngineManager();
			// The start time and parameter text are set before execute, so they are already on the
			// context that the engine receives.
			runContext.setProperty("time", new Date());
			runContext.setOutInput(algorithmparam);
			
			//通过上下文执行算法，出现异常时将任务状态置为失败
			try {
				// Any exception from the engine is caught here and recorded as FAILED, with the
				// class name and message joined. It never reaches Quartz as a
				// JobExecutionException.
				engineManager.execute(algorithmPropStr, jobId,runContext);	
			} catch (Exception e) {
				runContext.updateProcessStatus(ProcessStatus.FAILED);
				runContext.writeError(e.getClass().getName()+e.getMessage());
			}
			
			//释放掉不用的job数据
			releaseJobContext(context);
			
		}else{
			// Reached when geoprocessor_root_path is null or empty: no file is read and the run is
			// marked FAILED.
			log.error("系统目录层级读取失败。");
			runContext.addTask();//添加任务
			runContext.updateProcessStatus(ProcessStatus.FAILED);
			runContext.writeError("系统目录层级读取失败。");
		}
	}
	
	/**
	 * 释放job中运行期间获得的上下文，包括trigger，jobdatamap等
	 * */
	private void releaseJobContext(JobExecutionContext context){
		// Removes this execution's context from the JobStartInTimeContext singleton. It runs after
		// the engine step whether or not the engine threw, but not on the early-return failure
		// paths.
		JobStartInTimeContext.getInstance().removeEleContext(context);
	}
	
	public RunningContext getRunContext() {
		return runContext;
	}

}
