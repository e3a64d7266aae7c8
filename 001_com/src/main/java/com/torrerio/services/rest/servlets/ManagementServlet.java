/*
 * Fronts the management REST service with a Restlet ServletAdapter that is built on the first
 * request and cached as a servlet-context attribute keyed by this instance's random id. createRoot
 * fills a RestContext with the management config and whichever server components the
 * InterfaceContext supplies, then guards the application with an AcessControlVerifier filter. For
 * multipart requests, service parses the upload before dispatch and passes the file items or an
 * error JSON to downstream code through two static ThreadLocals. onInterfaceContextChanged pushes
 * current access-control and cluster settings into the stored verifier, so it only has an effect
 * once the adapter has been built.
 */
package com.torrerio.services.rest.servlets;

import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.Server;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServiceConfig;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.RestApplication;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.SecurityControl;
import com.torrerio.services.rest.StatusHandler;
import com.torrerio.services.rest.jaxrsresources.impl.ContextAttUtil;
import com.torrerio.services.rest.management.Config;
import com.torrerio.services.rest.management.ServerManager;
import com.torrerio.services.rest.management.UploadProgressListener;
import com.torrerio.services.rest.management.security.AcessControlVerifier;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileStoreManager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.ext.servlet.ServletAdapter;
import org.slf4j.cal10n.LocLogger;

public class ManagementServlet extends HttpServlet implements InterfaceContextAware{
	/**
	 * Holds the parsed multipart items for the current request thread; it is set in service before
	 * dispatch and removed after it. UPLOADIOEXCEPTIONMSG below is instead set to a JSON text with
	 * Code 1 and an Error message when parsing fails.
	 */
	public static final ThreadLocal<List<?>> UPLOADREQUESTFILELIST = new ThreadLocal<List<?>>();
	/**
	 * UploadException  异常信息
	 * */
	public static final ThreadLocal<String> UPLOADIOEXCEPTIONMSG = new ThreadLocal<String>();
    private static final String ADAPTER_KEY = "ServletAdapter";
    private static final String INTERFACECONTEXT_KEY = "managementInterfaceContext";
    private static final String VERIFIER_KEY = "verifier";
	private static final long serialVersionUID = 1L;
	private final static ResourceManager resource = new ResourceManager("com.torrerio.services.rest.management.manageResources");
    private static final LocLogger locLogger = LogUtil.getLocLogger(ManagementServlet.class, resource);
    /**
     * Random per-instance prefix for every servlet-context attribute this class writes, so two
     * ManagementServlet instances in one context keep separate adapters, verifiers and interface
     * contexts.
     */
    private final String id = "manager_" + Tool.getRandom();
    /**
     * Serializes adapter creation and guards reads of the verifier.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Created in init and shared by all requests; service sets its progress listener anew for each
     * multipart request.
     */
    private transient ServletFileUpload upload;

    /**
     * Read by createRoot to copy the REST interface's allowed-origin setting; when it is null,
     * that copy is skipped.
     */
    private ServiceConfig config;

    /**
     * 将config传递到servlet 内部，用于初始化时的一些判断。
     */
	public void setConfig(ServiceConfig config) {
		this.config = config;
	}

	public void init() throws ServletException {

    	// UTF-8 header encoding makes multipart part headers, such as file names, decode as UTF-8.
    	upload= new ServletFileUpload(new DiskFileItemFactory());
    	upload.setHeaderEncoding("UTF-8");

	}

	@Override
    public final void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Double-checked: an unlocked read first, then createServletAdapter checks again under the
        // lock, so concurrent first requests build only one adapter.
        ServletAdapter servletAdapter = getCurrentServletAdapter();
        if (servletAdapter == null) {
            lock.lock();
            try {
                servletAdapter = createServletAdapter(req);
            } finally {
                lock.unlock();
            }
		}
		//上传进度获取的设置
		if(ServletFileUpload.isMultipartContent(req)){
			try{
				
			// A RuntimeException while building the listener ends the request with a 400 JSON
			// MethodResult, and the adapter is never called.
			UploadProgressListener uploadProgress = new UploadProgressListener(req, resp);
			upload.setProgressListener(uploadProgress);
			}catch (RuntimeException exception) {
				locLogger.debug(exception.getMessage(), exception);
				resp.setStatus(400);
				resp.setContentType("application/json; charset=UTF-8");
				try (OutputStream outputStream = resp.getOutputStream()){
					MethodResult methodResult = new MethodResult();
					methodResult.setSucceed(false);
					methodResult.setError(new HttpError(400, exception.getMessage()));
					IOUtils.copy(new ByteArrayInputStream(new JsonConverter().toFormatedObject(methodResult).toString().getBytes()), outputStream);
					outputStream.flush();
				} catch (IOException e1) {
					locLogger.debug("ManagementServlet.service.setResponse.IOException.",e1);
				}
				return ;
				
			}
			
			// Parsing happens before Restlet sees the request because a servlet request body can
			// be read only once; downstream handlers read the outcome from the ThreadLocals.
			try {
				// On success the items are stored. On either failure nothing is stored, and the
				// request still goes to the adapter with the error JSON in UPLOADIOEXCEPTIONMSG.
				List<?> fileItems = upload.parseRequest(req);
				UPLOADREQUESTFILELIST.set(fileItems);
			} catch (FileUploadBase.IOFileUploadException e) {
				locLogger.warn(resource.getMessage("ManagementServlet.ioFileUpload.exception"),e);
				JSONObject jsonObject = new JSONObject();
				try {
				jsonObject.put("Code", 1);
				jsonObject.put("Error", resource.getMessage("FileManager.add.upload.failed")+resource.getMessage("FileManager.add.upload.IOFileUploadException"));
				} catch (JSONException e1) {
					locLogger.warn(resource.getMessage("ManagementServlet.json.exception"),e1);
				}
				
				UPLOADIOEXCEPTIONMSG.set(jsonObject.toString());
				
			} catch (FileUploadException e) {
				locLogger.warn(resource.getMessage("ManagementServlet.fileUpload.exception"),e);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("Code", 1);
					jsonObject.put("Error", resource.getMessage("FileManager.add.upload.failed")+e.getMessage());
				} catch (JSONException e1) {
					locLogger.warn(resource.getMessage("ManagementServlet.json.exception"),e1);
				}
				UPLOADIOEXCEPTIONMSG.set(jsonObject.toString());
			}
		}
		// A null adapter means building the Restlet root failed; this servlet then writes nothing
		// for the request.
		if (servletAdapter != null) {
            servletAdapter.service(req, resp);
        }
		// Removes the items so that a pooled thread does not carry them into a later request.
		if(UPLOADREQUESTFILELIST.get()!=null){
			UPLOADREQUESTFILELIST.remove();
		}
    }

	public InterfaceContext getInterfaceContext() {
        // Null until setInterfaceContext has run; getComponent, getConfig and getServerManager
        // then all yield null.
        return (InterfaceContext) getServletContext().getAttribute(id + INTERFACECONTEXT_KEY);
    }

    public void setInterfaceContext(InterfaceContext interfaceContext) {
        getServletContext().setAttribute(id + INTERFACECONTEXT_KEY, interfaceContext);
    }

	/**
	 * Copies the management access control, the Express license flag and the cluster settings into
	 * the verifier that createRoot stored. Before the first request no verifier exists, so the
	 * method only logs.
	 */
	public void onInterfaceContextChanged() {
        Config managementConfig = this.getConfig();
        AcessControlVerifier cv = this.getAcessControlVerifier();
        if (cv != null && managementConfig != null) {
            cv.setAccessControl(managementConfig.accessControl);
            if (ServerLicenseChecker.isExpress()) {
                cv.setiExpressLicenseExists(managementConfig.isIExpresslicenseExists);
            }
            cv.setClusterControllable(this.getClusterControllableSetting().enabled);
            cv.setClusterControlToken(this.getClusterControllableSetting().controlToken);
        } else {
            locLogger.debug("ManagementServlet.AcessControlVerifier is null.");
        }
    }

    /**
     * Returns null, after logging, if building the Restlet root throws, for example when the
     * management Config is missing.
     */
    private ServletAdapter getServletAdapter(String webPath) {
        // Installs a new Restlet Context named REST as the current one on this thread before the
        // adapter and application are built.
        remarkCurrent();
        ServletAdapter sa = null;
        try {
            sa = new ServletAdapter(getServletContext());
            sa.setNext(createRoot(webPath));
        } catch (Exception rootException) {
            sa = null;
            String ex = Tool.getExceptionMsg("error", rootException);
            locLogger.warn(ex);
        }
        if (sa == null) {
            locLogger.warn(resource.getMessage("ManagementServlet.getServletAdapter.startup.fail"));
        }
        return sa;
    }

    private void remarkCurrent() {
        Context ctxConfig = new Context("REST");
        Context.setCurrent(ctxConfig);
    }

    private Restlet createRoot(String path) {
        // A RestContext already in the servlet context is reused; only when none is there is one
        // loaded from the management service's own configuration file.
        RestContext context = ContextAttUtil.getRestContext(getServletContext());
        // Runs before the null check, so a context loaded just below does not get the
        // allowed-origin setting.
        setAControlAllowOrigin(context, this.config);
        if (context == null) {
        	//管理服务使用的是独立的配置文件
            context = new RestContext("config/rest/ManagerConfigAppContext.xml");
        }
        // The root path is the context path plus the servlet path; for example, /app and /manager
        // give /app/manager.
        context.getRestConfig().setRootPath(path);
        RestApplication rootApplication = new RestApplication(context);
        Config config = getConfig();
        // A missing management Config aborts setup; getServletAdapter catches the exception and
        // returns null.
        if (config == null) {
            throw new ServiceRuntimeException("the config of management service has not initialized ");
        }
        // Components are published under fixed string keys. Optional ones are put only when
        // present, while serverManager, the ServerImpl and serverConfiguration are passed to put
        // even when null.
        context.put("managementServiceConfig", config);
        context.put("serverManager", getServerManager());
        context.put("com.torrerio.server.serverimpl", getComponent(ServerImpl.class));
        MonitorManager monitorManager = getComponent(MonitorManager.class);
        if (monitorManager != null) {
            context.put("monitorManager", monitorManager);
        }
        // Tile master and map helper are skipped on portal products, and the helper is added only
        // when a tile master exists.
        if (!ProductTypeUtil.isPortal()) {
            TileMaster tileMaster = getComponent(TileMaster.class);
            if (tileMaster != null) {
                context.put("tileMaster", tileMaster);
                context.put("mapComponentHelper", getComponent(MapComponentHelper.class));
            }
        }
        // tileDelivery comes from a servlet-context attribute, not from the interface context.
        Object tileDelivery = getServletContext().getAttribute("tileDelivery");
        if (tileDelivery != null) {
            context.put("tileDelivery", tileDelivery);
        }
        TileSourceContainer tileSourceContainer = getComponent(TileSourceContainer.class);
        if (tileSourceContainer != null) {
            context.put("tileSourceContainer", tileSourceContainer);
        }
        TileStoreManager tileStoreManager = getComponent(TileStoreManager.class);
        if (tileStoreManager != null) {
            context.put("tileStoreManager", tileStoreManager);
        }

        WorkspaceInfoGetter workInfoGetter = getComponent(WorkspaceInfoGetter.class);
        if (workInfoGetter != null) {
            context.put("workspaceInfoGetter", workInfoGetter);
        }
        MultiWorkerConfiguration multiworkerconfiguration = getComponent(MultiWorkerConfiguration.class);
        if (multiworkerconfiguration != null) {
            context.put("multiWorkerConfiguration", multiworkerconfiguration);
        }
        context.put("serverConfiguration", getComponent(ServerConfiguration.class));
        
        RepositoryManager repositoryManager = getComponent(RepositoryManager.class);
        if (repositoryManager != null) {
            context.put("repositoryManager", repositoryManager);
        }
        
        DistributeAnalystServer ps = getComponent(DistributeAnalystServer.class);
        if (ps != null) {
            context.put("processingserver", ps);
        }

        SparkServerManager ss = getComponent(SparkServerManager.class);
        if (ss != null) {
            context.put("sparkServerManager", ss);
        }
       
        DataCatalogServer bigDataServer = getComponent(DataCatalogServer.class);
        if (bigDataServer != null) {
            context.put("bigdataserver", bigDataServer);
        }
        
        StreamingServiceServer streamingServer = getComponent(StreamingServiceServer.class);
        if (streamingServer != null) {
            context.put("streamingserver", streamingServer);
        }
        
        GeoprocessingServer gsp = getComponent(GeoprocessingServer.class);
        if (gsp != null) {
            context.put("geoprocessingserver", gsp);
        }
        
        MachineLearningServer ml = getComponent(MachineLearningServer.class);
        if (ml != null) {
            context.put("machinelearningserver", ml);
        }
        
        MetaInfoContainer metaInfoContainer = getComponent(MetaInfoContainer.class);
        if (metaInfoContainer != null) {
        	context.put("metaInfocontainer", metaInfoContainer);
        }


        SecurityControl security = new SecurityControl(new Context());
        List<String> exceptions = new ArrayList<String>();
        exceptions.add("/static/*");
        String setupPath="/setupAdmin";
        final AcessControlVerifier acv=new AcessControlVerifier(path, setupPath, exceptions, config.accessControl);
        acv.setClusterControllable(this.getClusterControllableSetting().enabled);
        acv.setClusterControlToken(this.getClusterControllableSetting().controlToken);
        
        security.addVerifier(acv);
        setAcessControlVerifier(acv);
        rootApplication.addFilter(security);
        StatusHandler statusService = new StatusHandler(context);
        rootApplication.setStatusService(statusService);
        return rootApplication;
    }

    /**
     * 管理服务单独设置跨域访问来源
     */
    private void setAControlAllowOrigin(RestContext appContext, ServiceConfig sConfig) {
        // Copies only the allowed-origin value from the service's rest interface setting into the
        // context's RestConfig. A missing context, service config, interface setting or
        // RestConfig, or a config object that is not a RestConfig, makes the call a no-op.
        if (appContext == null || sConfig == null) {
            return;
        }
        InterfaceSetting interfaceSetting = sConfig.getInterfaceSetting("rest");
        if (interfaceSetting == null) {
            return;
        }
        Object configObj = interfaceSetting.config;
        if (configObj == null) {
            return;
        }
        if (!(configObj instanceof RestConfig)) {
            return;
        }
        RestConfig restSetting = (RestConfig) configObj;
        RestConfig restConfig = appContext.getRestConfig();
        if (restConfig == null) {
            return;
        }
        restConfig.setAccessControlAllowOrigin(restSetting.getAccessControlAllowOrigin());
    }


	/**
	 * 
	 * @return 集群控制设置读取
	 */
	private ClusterControllableSetting getClusterControllableSetting(){
		// Uses the running server's cluster setting. With no server or no server config, it
		// returns a new setting with enabled set to false, and controlToken keeps the class
		// default.
		ClusterControllableSetting setting;
		Server server = ServerContainer.getCurrent();
		if(server != null && server.getConfig() != null){
			setting = server.getConfig().getClusterControllableSetting();
		}else{
			setting = new ClusterControllableSetting();
			setting.enabled = false;
		}
		return setting;
	}

    @SuppressWarnings("unchecked")
    private <T> T getComponent(Class<T> clazz) {
        T component = null;
        InterfaceContext context = getInterfaceContext();
        if (context != null) {
            List<T> managers = context.getComponents(clazz);
            if (CollectionUtils.isNotEmpty(managers)) {
                component = managers.get(0);
            }
        }
        return component;
    }

    /**
     * Null when no interface context is set yet, which makes createRoot throw.
     */
    private Config getConfig() {
        Config config = null;
        InterfaceContext context = getInterfaceContext();
        if (context != null) {
            config = context.getConfig(Config.class);
        }
        return config;
    }

    /**
     * Applies the same first-match rule as getComponent to ServerManager.
     */
    private ServerManager getServerManager() {
        ServerManager serverManager = null;
        InterfaceContext context = getInterfaceContext();
        if (context != null) {
            List<ServerManager> managers = context.getComponents(ServerManager.class);
            if (CollectionUtils.isNotEmpty(managers)) {
                serverManager = managers.get(0);
            }
        }
        return serverManager;
    }

    /**
     * Checks again under the caller's lock, so only the first of several concurrent requests
     * builds the adapter. Storing a null result removes the servlet attribute, so the next request
     * tries again.
     */
    private ServletAdapter createServletAdapter(HttpServletRequest req) {
        ServletAdapter servletAdapter = getCurrentServletAdapter();
        if (servletAdapter != null) {
            return servletAdapter;
        }
        String contextPath = req.getContextPath();
        String servletPath = req.getServletPath();
        // Built from the first request's paths; later requests reuse this root path whatever their
        // own paths are.
        servletAdapter = getServletAdapter(contextPath + servletPath);
        setCurrentServletAdapter(servletAdapter);
        return servletAdapter;
    }

    private ServletAdapter getCurrentServletAdapter() {
        return (ServletAdapter) getServletContext().getAttribute(id + ADAPTER_KEY);
    }

    private void setCurrentServletAdapter(ServletAdapter adapter) {
        getServletContext().setAttribute(id + ADAPTER_KEY, adapter);
    }

	private AcessControlVerifier getAcessControlVerifier() {
        // Takes the same lock as adapter creation, so a read waits while createRoot is still
        // building and storing a new verifier.
        lock.lock();
        try {
            return (AcessControlVerifier) getServletContext().getAttribute(id + VERIFIER_KEY);
        } finally {
            lock.unlock();
        }
	}

    private void setAcessControlVerifier(AcessControlVerifier cv) {
        getServletContext().setAttribute(id + VERIFIER_KEY, cv);
    }
}
