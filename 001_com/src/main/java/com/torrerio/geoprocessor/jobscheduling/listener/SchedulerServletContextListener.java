/*
 * Connects the servlet container lifecycle to the geoprocessing scheduler. On startup it passes
 * the application's real root path to the shared SchedulerContextListener, and on shutdown it asks
 * that same listener to stop the schedulers.
 */
package com.torrerio.geoprocessor.jobscheduling.listener;

import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerServletContextListener implements ServletContextListener{
	/** 空间处理使用 */
	private static Log log = LogFactory.getLog(SchedulerServletContextListener.class);
	
	private ServletContext servletContext = null;// 上下文
	private StdSchedulerFactory schedulerFactory=null;//混合多个实例的scheduler实例，暂时没用
	private SchedulerContextListener contextListener=null;//scheduler监听器
	
	public void contextDestroyed(ServletContextEvent event) {
		// contextListener is set only after contextInitialized got a non-null event and servlet
		// context; otherwise nothing is stopped.
		if(contextListener==null)
			return;
		contextListener.shutDown();
	}

	public void contextInitialized(ServletContextEvent event) {
		//容器事件为空、不可用状态下的，返回
		if(event==null)
			return;
		servletContext=event.getServletContext();
		if(servletContext==null)
			return;
		
		// getRealPath returns null when the container cannot map the path to a file.
		// startScheduler then only logs a configuration error.
		String rootpath=servletContext.getRealPath("/");//获得当前绝对路径;
		
		contextListener=SchedulerContextListener.getInstance();

		try {
			contextListener.startScheduler(rootpath);
		} catch (ClassNotFoundException | SQLException e) {
			log.error("空间处理建模启动失败");
		}
	}

}
