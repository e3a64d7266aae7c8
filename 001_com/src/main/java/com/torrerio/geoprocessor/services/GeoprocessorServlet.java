/*
 * Acts as a single front servlet for the geoprocessing and job-scheduling requests. It takes a
 * command from the sixth segment of the request path and hands the request to one of seventeen
 * helper servlets, or returns a static HTML page when no command is present. The helpers are
 * created in init and reused for every request, so init must run before service. When the
 * interface context arrives, setInterfaceContext copies the supplied configuration into a
 * ConfigEntity, validates and applies it through GeoConfi, and restarts the scheduler from
 * SchedulerContextListener.
 */
package com.torrerio.geoprocessor.services;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.geoprocessor.jobscheduling.listener.SchedulerContextListener;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.util.ConfigEntity;
import com.torrerio.geoprocessor.jobscheduling.util.GeoConfi;
import com.torrerio.geoprocessor.services.providers.GeoprocessorConfig;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GeoprocessorServlet extends HttpServlet implements InterfaceContextAware {
    private static final long serialVersionUID = 1L;
    /**
     * The logger is built on a cal10n message conveyor for the JVM default locale, and because it
     * is static all instances share it.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(messageConveyor);
    private static LocLogger locLogger = llFactoryzhCN.getLocLogger(GeoprocessorServlet.class);
    /**
     * The helper fields stay null until init runs. service hands each request to one of them
     * through that helper's own service method.
     */
    private AddJobToSchedulerServlet addJobToSchedulerServlet;
    private GetDataListServlet getDataListServlet;
    private GetJobsLinkedModelNameServlet getJobsLinkedModelNameServlet;
    private GetListServlet getListServlet;
    private GetLogDetailServlet getLogDetailServlet;
    private GetLogListServlet getLogListServlet;
    private GetProjectContentServlet getProjectContentServlet;
    private GetProjectListServlet getProjectListServlet;
    private JobsInGroupServlet jobsInGroupServlet;
    private JobStartInTimeServlet jobStartInTimeServlet;
    private JobStateServiceServlet jobStateServiceServlet;
    private LoginServiceServlet loginServiceServlet;
    private ModifyTriTimeServlet modifyTriTimeServlet;
    private RemoveGroupServlet removeGroupServlet;
    private RemoveJobInGroupServlet removeJobInGroupServlet;
    private SaveFileServlet saveFileServlet;
    private ValidationNameServlet validationNameServlet;

    public void setInterfaceContext(InterfaceContext context) {
        GeoprocessorConfig config = context.getConfig(GeoprocessorConfig.class);
        ConfigEntity entity = new ConfigEntity();
        entity.setGpEnabled(config.isGpEnabled());
        entity.setIp(config.getGpip());
        entity.setDbURL(config.getDbURL());
        entity.setDbUser(config.getDbUser());
        entity.setDbPassword(config.getDbPassword());
        entity.setGpUser(config.getGpUser());
        entity.setGpPassword(config.getGpPassword());
        // When the geoprocessor is disabled the method returns before any validation, leaving
        // GeoConfi and the running scheduler untouched, and the entity built above is discarded.
        if(!config.isGpEnabled()) {
        	return;
        }
        try {
            // Validation and build each stop the method on any exception, so the scheduler restart
            // below happens only when both succeed.
            GeoConfi.validationEntity(entity);
        } catch (Exception e) {
            locLogger.info(e.getMessage() + " Geoprocessor使用验证失效，放弃当前通过services.xml对Geoprocessor和数据库连接的修改");
            return;
        }

        try {
            GeoConfi.buildConfig(entity);
        } catch (Exception e) {
            locLogger.warn(e.getMessage() + " Geoprocessor,配置错误,请重新进行配置");
            return;
        }

        // The scheduler is shut down first and then started again from a directory two levels
        // above the root path from ConfigResourceLoader. If startScheduler throws, only an error
        // is logged and the scheduler remains stopped.
        SchedulerContextListener.getInstance().shutDown();
        String rootPath = ConfigResourceLoader.getInstance().getRootPath() + "/../../";
        try {
            SchedulerContextListener.getInstance().startScheduler(rootPath);
        } catch (ClassNotFoundException | SQLException e) {
            locLogger.error("空间处理建模启动失败");
        }
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String servletType;
        String[] str = null;

        // Both encodings are set before the path or any parameter is read, because a request
        // encoding set after the parameters are parsed has no effect. The helpers therefore decode
        // parameters as UTF-8.
        response.setCharacterEncoding("UTF-8");
        request.setCharacterEncoding("UTF-8");
        String requestURL = request.getRequestURI();
        // The URI is split on '/', so a leading slash gives an empty first element. For
        // /a/b/c/d/geoprocessor-login the parts are "", a, b, c, d and geoprocessor-login, so
        // index 5 holds the command and any further segments are ignored.
        str = requestURL.split("/");
        if (str.length > 5) {
            servletType = str[5];
        } else {
            //请求路径中没有servlet类型时，返回静态页面geoprocessorServlet.html
            response.setContentType("text/html");
            response.setHeader("Content-Encoding", "utf-8");
            response.setHeader("Content-Type", "text/html");
            PrintWriter out = response.getWriter();
            try {
                // The page is read through the context class loader as UTF-8 and streamed to the
                // response writer. The writer is then closed and the method returns without
                // dispatching.
                InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("staticFiles/html/geoprocessorServlet.html");
                IOUtils.copy(new InputStreamReader(in, "utf-8"), out);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            out.close();
            return;
        }

        // Commands match case-insensitively and each one maps to exactly one helper. The checks
        // run in this order and the first match wins.
        if ("jobscheduling-addnewjob".equalsIgnoreCase(servletType)) {
            addJobToSchedulerServlet.service(request, response);
        } else if ("geoprocessor-datalist".equalsIgnoreCase(servletType)) {
            getDataListServlet.service(request, response);
        } else if ("geoprocessor-jobslinkedmodel".equalsIgnoreCase(servletType)) {
            getJobsLinkedModelNameServlet.service(request, response);
        } else if ("geoprocessor-getlist".equalsIgnoreCase(servletType)) {
            getListServlet.service(request, response);
        } else if ("getlogdetail".equalsIgnoreCase(servletType)) {
            getLogDetailServlet.service(request, response);
        } else if ("getloglist".equalsIgnoreCase(servletType)) {
            getLogListServlet.service(request, response);
        } else if ("geoprocessor-projectcontent".equalsIgnoreCase(servletType)) {
            getProjectContentServlet.service(request, response);
        } else if ("geoprocessor-projectlist".equalsIgnoreCase(servletType)) {
            getProjectListServlet.service(request, response);
        } else if ("jobscheduling-jobsinscheduler".equalsIgnoreCase(servletType)) {
            jobsInGroupServlet.service(request, response);
        } else if ("jobscheduling-jobstartintime".equalsIgnoreCase(servletType)) {
            jobStartInTimeServlet.service(request, response);
        } else if ("jobscheduling-statequery".equalsIgnoreCase(servletType)) {
            jobStateServiceServlet.service(request, response);
        } else if ("geoprocessor-login".equalsIgnoreCase(servletType)) {
            loginServiceServlet.service(request, response);
        } else if ("geoprocessor-modifytri".equalsIgnoreCase(servletType)) {
            modifyTriTimeServlet.service(request, response);
        } else if ("jobscheduling-removegroup".equalsIgnoreCase(servletType)) {
            removeGroupServlet.service(request, response);
        } else if ("jobscheduling-removejobingroup".equalsIgnoreCase(servletType)) {
            removeJobInGroupServlet.service(request, response);
        } else if ("geoprocessor-savefile".equalsIgnoreCase(servletType)) {
            saveFileServlet.service(request, response);
        } else if ("validation-name".equalsIgnoreCase(servletType)) {
            validationNameServlet.service(request, response);
        } else {
            // An unknown command is only logged. Nothing is written to the response, so the client
            // receives an empty body with the container's default status.
            locLogger.warn("the servletType is not supported.");
        }
    }

    /**
     * Every helper is created once per servlet instance. The config argument is not stored, and no
     * helper is given one.
     */
    @Override
    public void init(ServletConfig config) {
        addJobToSchedulerServlet = new AddJobToSchedulerServlet();
        getDataListServlet = new GetDataListServlet();
        getJobsLinkedModelNameServlet = new GetJobsLinkedModelNameServlet();
        getListServlet = new GetListServlet();
        getLogDetailServlet = new GetLogDetailServlet();
        getLogListServlet = new GetLogListServlet();
        getProjectContentServlet = new GetProjectContentServlet();
        getProjectListServlet = new GetProjectListServlet();
        jobsInGroupServlet = new JobsInGroupServlet();
        jobStartInTimeServlet = new JobStartInTimeServlet();
        jobStateServiceServlet = new JobStateServiceServlet();
        loginServiceServlet = new LoginServiceServlet();
        modifyTriTimeServlet = new ModifyTriTimeServlet();
        removeGroupServlet = new RemoveGroupServlet();
        removeJobInGroupServlet = new RemoveJobInGroupServlet();
        saveFileServlet = new SaveFileServlet();
        validationNameServlet = new ValidationNameServlet();
    }
}
