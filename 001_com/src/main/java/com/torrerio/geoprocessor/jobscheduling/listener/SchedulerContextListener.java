/*
 * Starts and stops the geoprocessing Quartz schedulers through a lazily created singleton.
 * startScheduler passes a chain of gates: license, configuration load, the gp.enabled switch,
 * presence of geoconfig.properties, and a database connection check. It returns quietly at the
 * first gate that fails. Only after all of them does it build a StdSchedulerFactory from those
 * properties and start every scheduler the factory holds. shutDown reads the factory back through
 * getInstance(), so it finds schedulers only when startScheduler ran on that singleton.
 */
package com.torrerio.geoprocessor.jobscheduling.listener;

import com.torrerio.geoprocessor.common.Context;
import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulingControl;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.util.DataBaseUseCheck;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerContextListener {
	/** 空间处理使用日志量 */
	private static Log log = LogFactory.getLog(SchedulerServletContextListener.class);
	/** scheudler的统一管理工厂类 */
	private StdSchedulerFactory schedulerFactory;
	
	
	/**
	 * 启动scheduler管理的调度实例
	 * @param rootPath Actual application path on the server
	 * */
	public void startScheduler(String rootPath) throws ClassNotFoundException, SQLException
	{
		boolean licenseAllowed = true;
		try {
			// Either a professional or an enterprise license enables the service. An
			// UnsatisfiedLinkError from the checker ends startup without any log entry.
			if (LicenseChecker.isAllowed(LicenseType.PROFESSIONAL) || LicenseChecker.isAllowed(LicenseType.ENTERPRISE))
				licenseAllowed = true;
			else
				licenseAllowed = false;
		} catch (UnsatisfiedLinkError e) {
			// 许可检查无法进行时不启动
			return;
		}
		
		/**产品化，标准版IS7C产品无GeoProcessor功能，不处理*/
		if(!licenseAllowed){
			log.info("标准版Iserver7C不提供空间处理建模服务，许可不满足！");
			return ;
		}
		
		if(rootPath!=null&&rootPath.length()>0){
			// Drops a trailing separator, as getRealPath("/") usually ends with one; "/app/" becomes
			// "/app".
			if(rootPath.endsWith(File.separator)){
				rootPath=rootPath.substring(0,rootPath.length()-1);//去掉"/"
			}
			// All resources live under the resources/GeoProcessor folder of the root. With
			// rootPath "/app" this gives "/app/resources/GeoProcessor" and the config file
			// "/app/resources/GeoProcessor/config/geoconfig.properties".
			String resourcePath=rootPath+"/resources/GeoProcessor";//定位到资源文件
			ConfigResourceLoader.getInstance().setRootPath(resourcePath);
			String configFilePath=resourcePath+"/config/geoconfig.properties";//定位到配置文件
			//1，读取资源配置文件，放入ConfigResourceLoader中
			ConfigResourceLoader.getInstance().startLoad(configFilePath);
			
			
			Properties userProp=ConfigResourceLoader.getInstance().getUserProp();
			// When no user properties were loaded, the switch is not checked and startup
			// continues. When they exist, any gp.enabled value other than "true" (in any case)
			// stops it.
			if(userProp!=null){
				String geoprocessOpen = userProp.getProperty("gp.enabled");
				if(!"true".equalsIgnoreCase(geoprocessOpen))// 没打开就不加载
					return ;
			}
			
			Properties prop=ConfigResourceLoader.getInstance().getProp();
			if(prop==null){
				log.info("空间处理建模服务中的geoconfig.properties文件读取失败，需要进行Geoprocessor相关配置");
				return;
			}
				
			
			log.info("空间处理建模服务，启动Scheduler。读取资源，创建Scheudler实例，并启动Scheduler实例。");
			
			// Any exception from the connection check ends startup before the scheduler
			// configuration is initialized or any scheduler is created.
			DataBaseUseCheck checker=new DataBaseUseCheck();
			try {
				checker.checkConn();
			} catch (Exception e) {
				log.info("空间处理服务使用的数据库配置信息不正确，空间处理服务暂不可用，请检查相关配置。");
				return;
			} 
			
			
			//初始化调度配置
			ConfigResourceLoader.getInstance().initSchedulerConfig();
			
			try{
				//2，使用资源文件内容，创建scheduler实例
				schedulerFactory=new StdSchedulerFactory();
				
				//优先使用iserver配置目录下的log4j配置文件
				File logPropFile = new File(Tool.getConfigPath(), "iserver-log4j.properties");
				// A log4j file in the shared configuration directory takes precedence over the
				// copy under the application's WEB-INF. Either path is set before
				// Context.initialize() runs.
				if (logPropFile.exists())
					Context.setLog4jPath(logPropFile.getAbsolutePath());
				else
					Context.setLog4jPath(rootPath + "/WEB-INF/iserver-log4j.properties");
				Context.initialize();
				
				//此处的prop属于geoconfig.properties内容
				Properties schedulerProp=ConfigResourceLoader.getInstance().getProp();
				// Stores the resource directory under geoprocessor_root_path. GeoprocessorJob
				// reads this key from the loader's properties to turn its relative job and
				// parameter paths into full paths.
				schedulerProp.put("geoprocessor_root_path", resourcePath);
				schedulerFactory.initialize(schedulerProp);
			}catch(Exception e){
				// A failure here is only logged, and startup continues with the steps below.
				log.info("空间处理建模服务,Quartz failed to initialize", e);
			}		
			//获得默认的实例
			try {
				// Creating the scheduler registers it with Quartz, which lets getAllSchedulers
				// below return it. The returned reference itself is not kept.
				schedulerFactory.getScheduler();
			} catch (SchedulerException e) {
				log.info(e.getMessage());
			}
			
			//2,存在的实例数
			Collection<Scheduler> schedules=null;//获得所有的实例
			try {
				schedules=schedulerFactory.getAllSchedulers();
			} catch (SchedulerException e) {
				log.info(e.getMessage());
			}
			if(schedules!=null){
				log.info("空间处理建模服务,存有实例数....."+schedules.size());
				// Each scheduler is started in its own try block, so one that fails to start is
				// logged and the others still start.
				for(Scheduler scheduler:schedules){
					try {
						scheduler.start();
						log.info("空间处理建模服务,启动Scheduler实例...."+scheduler.getSchedulerName());
					} catch (SchedulerException e) {
						log.info(e.getMessage());
					}
				}
			}
		}else{
			log.info("空间处理建模服务资源配置出错，无法正常读取所需要的使用资源");
		}
	}
	
	/**
	 * 容器销毁时候使用
	 * */
	public void shutDown(){
		// Uses the factory held by the singleton rather than this object's own field value. A null
		// means startScheduler never reached factory creation, so there is nothing to stop.
		schedulerFactory=getInstance().getFactory();
		if(schedulerFactory==null)
			return;
		JobSchedulingControl control=new JobSchedulingControl();
		try {
			// 全部停掉
			control.setScheduler(StdSchedulerFactory.getDefaultScheduler());
			control.shutDownSchedulerWithWait();
			Collection<Scheduler> schedulers= schedulerFactory.getAllSchedulers();
			log.info("拥有实例个数:"+schedulers.size());
			// Copying into a Vector lets the loop walk a snapshot rather than the factory's own
			// collection while its schedulers are shut down.
			Vector<Scheduler> schedules=new Vector<Scheduler>(4,2);
			schedules.addAll(schedulers);
			for(Scheduler scheduler:schedules){
				control.setScheduler(scheduler);
				control.shutDownSchedulerWithWait();
			}
			
		} catch (SchedulerException e) {
			log.info("Error stopping Quartz", e);
		}
	}

	/*****************************对外接口************************************************/
	private static SchedulerContextListener instance=null;//单例
	public static synchronized SchedulerContextListener getInstance(){
		if(instance==null)
			instance=new SchedulerContextListener();
		return instance;
	}
	public StdSchedulerFactory getFactory(){
		return this.schedulerFactory;
	}
}
