/*
 * Receives the geoprocessor settings from the interface context, copies them into a ConfigEntity,
 * validates and applies them through GeoConfi, and then restarts the scheduler held by
 * SchedulerContextListener. The doGet and doPost bodies are empty, so HTTP requests get no content
 * from this class and its work happens only when setInterfaceContext is called.
 */
package com.torrerio.geoprocessor.services;

import com.torrerio.geoprocessor.jobscheduling.listener.SchedulerContextListener;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.util.ConfigEntity;
import com.torrerio.geoprocessor.jobscheduling.util.GeoConfi;
import com.torrerio.geoprocessor.services.providers.GeoprocessorConfig;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;

import java.sql.SQLException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GeoprocessorConfigurationServlet extends HttpServlet implements InterfaceContextAware{
	private static Log logger = LogFactory.getLog(GeoprocessorConfigurationServlet.class);
	private static final long serialVersionUID = 1L;
	public GeoprocessorConfigurationServlet() {

    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {

    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {

    }

	@Override
	public void setInterfaceContext(InterfaceContext context) {
		// The enabled flag of the config is neither copied nor checked here, so validation runs on
		// every call.
		GeoprocessorConfig config = context.getConfig(GeoprocessorConfig.class);
		ConfigEntity entity = new ConfigEntity();
		entity.setIp(config.getGpip());
		entity.setDbURL(config.getDbURL());
		entity.setDbUser(config.getDbUser());
		entity.setDbPassword(config.getDbPassword());
		entity.setGpUser(config.getGpUser());
		entity.setGpPassword(config.getGpPassword());
		try {
			// Validation and build each end the method on any exception, so the scheduler is
			// restarted only when both succeed; otherwise it keeps running with its previous
			// setup.
			GeoConfi.validationEntity(entity);
		} catch(Exception e) {
			logger.info(e.getMessage() + " Geoprocessor使用验证失效，放弃当前通过services.xml对Geoprocessor和数据库连接的修改");
			return;
		}
		try {
			GeoConfi.buildConfig(entity);
		} catch(Exception e) {
			logger.warn(e.getMessage() + " Geoprocessor,配置错误,请重新进行配置");
			return;
		}
		// The scheduler is shut down before it is started again, so if startScheduler then throws,
		// only an error is logged and the scheduler stays stopped.
		SchedulerContextListener.getInstance().shutDown();
		String rootPath = ConfigResourceLoader.getInstance().getRootPath() + "/../../";
		try {
			SchedulerContextListener.getInstance().startScheduler(rootPath);
		} catch (ClassNotFoundException | SQLException e) {
			logger.error("空间处理建模启动失败");
		}
	}
}
