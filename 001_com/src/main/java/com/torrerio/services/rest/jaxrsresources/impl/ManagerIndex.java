/*
 * Root JAX-RS resource for the manager paths, made only of sub-resource locators. Each locator
 * hands back the object that handles the rest of the request. The statistics, multi-worker and log
 * resources are built fresh on each call. The upload-task and published-data resources are fetched
 * from the ServletContext through ContextAttUtil. Because the class is a singleton, the
 * configuration and info containers given to the constructor are shared by every request.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.services.rest.ExtendedResources;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.inject.Singleton;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Singleton
@Path("/")
@Produces("*/*")
@Consumes("*/*")
public class ManagerIndex {
    /**
     * Overwritten on each upload-tasks request; since this is a singleton, it holds the instance
     * from the latest such call.
     */
    private FileUploadTasksResource uploadTasks;
    private MultiWorkerConfiguration multiWorkerConfiguration;
    private WorkersInfoContainer workersInfoContainer;
    private MetaInfoContainer metaInfoContainer;

    /**
     * @param workerConfiguration  Worker配置管理类
     * @param workerInfoContainer  WorkersInfo容器类
     * @param metaInfoContainer 服务元信息
     */
    public ManagerIndex(MultiWorkerConfiguration workerConfiguration, WorkersInfoContainer workerInfoContainer, MetaInfoContainer metaInfoContainer) {
        this.multiWorkerConfiguration = workerConfiguration;
        this.workersInfoContainer = workerInfoContainer;
        this.metaInfoContainer = metaInfoContainer;
    }

    @Path("/filemanager/uploadtasks")
    public FileUploadTasksResource fileUploadTasks(@Context ServletContext context) {
        uploadTasks = ContextAttUtil.getFileUploadTasks(context);
        // Registers the returned resource as current in JaxrsResourceBase before the runtime
        // dispatches to it.
        JaxrsResourceBase.setCurrent(uploadTasks);
        return uploadTasks;
    }

    @Path("/serverstatus/methodstatistics")
    public MethodStatisticsResource methodStatisticsResource() {
        return new MethodStatisticsResource();
    }

    @Path("/publisheddata")
    public PublishedDataResource getDownloadResource(@Context ServletContext context) {
        return ContextAttUtil.getPublishedDataResource(context);
    }

    @Path("/multiworkers")
    public MultiWorkersResource getMultiWorkers(@Context HttpServletRequest request) {
        return new MultiWorkersResource(request, multiWorkerConfiguration, metaInfoContainer);
    }

    @Path("/multiworkers/infos")
    public WorkersResource getWorkerInfos(@Context HttpServletRequest request) {
        WorkersResource workersResource= new WorkersResource(workersInfoContainer, metaInfoContainer);
        workersResource.setRequest(request);
        return workersResource;
    }

    /**
     * Catch-all for a single path segment, resolved by ExtendedResources with this class as the
     * key. JAX-RS tries templates with more literal characters first, so the fixed paths in this
     * class win.
     */
    @Path("{path}")
    public Object getWorkers(@Context ExtendedResources resources, @PathParam("path") String path) {
        return resources.get(path, ManagerIndex.class);
    }

    @Path("/logsHar/data")
    public LogsHarDownloadResource logsHarDataDownload() {
        return new LogsHarDownloadResource();
    }

}
