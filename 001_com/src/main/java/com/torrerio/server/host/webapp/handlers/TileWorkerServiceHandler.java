/*
 * Serves the tile worker's HTTP endpoints. On init it takes a worker from the bean factory and
 * gives it a data manager for the data directory, a REST context holding the server, and the
 * master bean. It then wraps that worker as the only component of a REST servlet. Requests under
 * /tileworker either get the caller's host written back or are forwarded to that servlet. The bean
 * factory must be set before init. destroy releases the servlet, then the worker, then the parent
 * handler.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.base.Preconditions;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.components.TileWorker;
import com.torrerio.services.components.impl.DefaultTileMaster;
import com.torrerio.services.components.impl.DefaultTileWorker;
import com.torrerio.services.components.impl.WorkerDataManagerImpl;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.RestServlet;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

public class TileWorkerServiceHandler extends AbstractHandler {
    protected static final String TILEWORKER_SERVICE_URIBASE = "/tileworker";
    /**
     * Matched with endsWith, so /tileworker/IP and any deeper path ending in /IP, such as
     * /tileworker/a/IP, both get the host reply.
     */
    protected static final String GET_MASTER_IP_REQUEST = "/IP";
    /**
     * Servlet path handed to WebAppRequestDispatcher when a request is not an /IP request.
     */
    protected static final String TILEWORKER_SERVLET_PATH = TILEWORKER_SERVICE_URIBASE + "/*";

    /**
     * Key under which the running server is stored in the worker's RestContext.
     */
    protected static final String SERVER_IMPL = "com.torrerio.server.serverimpl";
    protected static final String TILEWORKER_BEANNAME = "tileWorker";
    protected static final String TILEMASTER_BEANNAME = "tileMaster";
    private RestServlet servlet = null;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(TileWorkerServiceHandler.class, resourceManager);
    private TileWorker tileWorker;
    private BeanFactory beanFactory;
    /**
     * Default location resolved against the application path. Change it with
     * setWorkerDataDirectory before init: assembly passes the current File to the data manager,
     * and a later reassignment of this field does not reach that manager.
     */
    private File workerDataDirectory = new File(Tool.getApplicationPath("../../data/"));

    public void init(FilterConfig config) {
        // The worker is assembled first because assembleTileService puts getTileWorker() into the
        // servlet's component list, which would otherwise hold null.
        assembleTileWorker();
        assembleTileService(config);
    }

    protected void assembleTileService(FilterConfig config) {
        RestServlet restServlet = new RestServlet();
        try {
            // If init throws, the interface context below is skipped and the exception is only
            // logged. The servlet is still stored by setServlet after the catch.
            restServlet.init(getServletConfig(config));

            List components = new ArrayList();
            components.add(getTileWorker());
            InterfaceSetting setting = new InterfaceSetting();
            RestConfig restConfig = new RestConfig();
            // Root path of the REST configuration handed to the servlet's interface context.
            restConfig.setRootPath("/iserver");
            setting.config = restConfig;
            restServlet.setInterfaceContext(new DefaultInterfaceContext(setting, components));
        } catch (ServletException e) {
            logger.warn(resourceManager.getMessage("TileMasterServiceHandler.assembleTileService.fail"), e);
        }

        setServlet(restServlet);
    }

    protected void assembleTileWorker() {
        // Assembly is skipped when a worker was already supplied through setTileWorker. Otherwise
        // beanFactory must be non-null here, or getBean throws NullPointerException.
        if (tileWorker == null) {
            DefaultTileWorker worker = beanFactory
                    .getBean(TILEWORKER_BEANNAME, DefaultTileWorker.class);

            // Each assembly creates a fresh data manager pointed at the directory chosen at this
            // moment.
            WorkerDataManagerImpl dataManager = new WorkerDataManagerImpl();
            dataManager.setDataDirectory(workerDataDirectory);
            worker.setDataManager(dataManager);

            RestContext restContext = new RestContext();
            restContext.put(SERVER_IMPL, getServer());
            worker.setRestContext(restContext);
            worker.setMaster(beanFactory
                    .getBean(TILEMASTER_BEANNAME, DefaultTileMaster.class));
            setTileWorker(worker);
        }
    }

    public void setWorkerDataDirectory(File dir) {
        // Passes when dir already is a directory or mkdirs creates it. A path naming an existing
        // regular file fails both tests and throws IllegalArgumentException. A null dir throws
        // NullPointerException.
        Preconditions.checkArgument(dir.exists() && dir.isDirectory() || dir.mkdirs());
        this.workerDataDirectory = dir;
    }

    @Override
    public void destroy() {
        // Shuts down in reverse order of assembly: servlet, then worker (only if it is
        // Disposable), then the parent.
        if (servlet != null) {
            servlet.destroy();
        }
        if (tileWorker instanceof Disposable) {
            ((Disposable) tileWorker).dispose();
        }
        super.destroy();
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String pathInfo = getPathInfo(request);
        if (pathInfo.startsWith(TILEWORKER_SERVICE_URIBASE)) {
            if (pathInfo.endsWith(GET_MASTER_IP_REQUEST)) {
                // Writes only the requesting client's host as reported by the servlet container.
                // No other body is written.
                String masterIp = request.getRemoteHost();
                PrintWriter out = null;

                try {
                    out = response.getWriter();
                    out.write(masterIp);
                } finally {
                    // Runs even if getWriter or write throws, so the writer is always closed.
                    IOUtils.closeQuietly(out);
                }
            } else {
                WebAppRequestDispatcher tileServiceRequestDispatcher = new WebAppRequestDispatcher(
                        TILEWORKER_SERVLET_PATH, getServlet());
                tileServiceRequestDispatcher.forward(request, response);
            }
            // Only /tileworker paths are marked finished. Any other path is left untouched for
            // other handlers.
            setHandleFinished(request);
        }
    }

    protected RestServlet getServlet() {
        return servlet;
    }

    protected void setServlet(RestServlet servlet) {
        this.servlet = servlet;
    }

    protected void setTileWorker(TileWorker tileWorker) {
        this.tileWorker = tileWorker;
    }

    protected TileWorker getTileWorker() {
        return tileWorker;
    }

    @Override
    protected void setBeanFactory(BeanFactory beanFactory) {
        // Keeps its own reference for assembleTileWorker and still passes the factory to the
        // parent.
        this.beanFactory = beanFactory;
        super.setBeanFactory(beanFactory);
    }

    protected BeanFactory getBeanFactory() {
        return beanFactory;
    }
}
