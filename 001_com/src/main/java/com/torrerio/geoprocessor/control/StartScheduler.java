/*
 * A server handler that ties the scheduling listener to the web application's lifetime. init
 * resolves the servlet context root path and starts the listener's scheduler with it, while handle
 * does nothing with requests. destroy deregisters each JDBC driver that DriverManager reports,
 * shuts the listener down, and runs the base class's destroy last.
 */
package com.torrerio.geoprocessor.control;

import com.torrerio.geoprocessor.jobscheduling.listener.SchedulerContextListener;
import com.torrerio.geoprocessor.jobscheduling.listener.SchedulerServletContextListener;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.PropertyRequirements;

import java.io.IOException;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// 计划任务调度器，生命周期与server一致
@PropertyRequirements(names = {"os.name", "os.arch", "supermapserverproducttype"},
        patterns = {"^Windows.*?", "^x86$", "^iServer|iPortal$"})
public class StartScheduler extends AbstractHandler {
    // The log category is named after SchedulerServletContextListener, so messages from this
    // handler appear under that name.
    private static Log log = LogFactory
            .getLog(SchedulerServletContextListener.class);
    private ServletConfig servletConfig = null;
    private SchedulerContextListener contextListener = null;
    private String realPath = null;

    public void init(FilterConfig filterConfig) {
        servletConfig = getServletConfig(filterConfig);
        realPath = servletConfig.getServletContext().getRealPath("/");
        contextListener = SchedulerContextListener.getInstance();

        try {
            // Only ClassNotFoundException and SQLException are caught; they are logged at info
            // without the exception, and init still completes.
            contextListener.startScheduler(realPath);
        } catch (ClassNotFoundException | SQLException e) {
            log.info("空间处理建模启动失败");
        }
    }

    public void handle(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    }

    @Override
    public void destroy() {
        // DriverManager.getDrivers returns only the drivers visible to the calling class's loader.
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            try {
                // A failed deregistration is logged at debug, and the loop moves on to the next
                // driver.
                DriverManager.deregisterDriver(driver);
            } catch (Exception e) {
                log.debug(e.getMessage());
            }
        }
        // 获得调度器继续清理工作
        if (SchedulerContextListener.getInstance() != null) {
            SchedulerContextListener.getInstance().shutDown();
        }
        super.destroy();
    }
}
