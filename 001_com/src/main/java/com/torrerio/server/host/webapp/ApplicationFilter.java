/*
 * Sets up one web application's server runtime when the filter starts, routes each HTTP request
 * through a root handler, and releases everything on destroy. init runs doInit and, if it fails,
 * logs the error and runs destroy. doInit resolves the home and config directories, configures
 * log4j, and publishes performance statistics and a meta-info container in the ServletContext. It
 * then picks a BeanFactory, takes its "defaultHandler" bean, and attaches any server already
 * stored in the context. setServerConfig and setHandlerFactory only take effect if called before
 * init, because doInit is where both fields are read.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.License;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.common.DefaultMetaInfoContainer;
import com.torrerio.server.config.Config;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.BeanFactory;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.impl.DefaultServiceInstance;
import com.torrerio.server.impl.PerformanceStatistics;
import com.torrerio.server.impl.RequestPerformanceRecordDAO;
import com.torrerio.server.impl.RequestPerformanceRecordReader;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.cal10n.LocLogger;

/**
 * 单 Web Application 内 iServer 配置信息的 Filter
 * 
 */
public class ApplicationFilter implements Filter {

    public static final String SUPERMAP_ISERVER_LOCAL_SERVICES = "com.torrerio.services.local.services";
    /**
     * Classpath fallback, used only when no external handlers file exists in the config directory.
     */
    private static final String handlersXmlPath    = "com/torrerio/server/host/webapp/handlers.xml";
    private static final String handlersIexpressXmlPath    = "com/torrerio/server/host/webapp/handlers_iexpress.xml";
    /**
     * Init parameter naming the config directory; it is resolved by
     * getConfigDirectoryFormInitParameters.
     */
    private static final String configInitParamName = "iServerConfig";
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");

    private static LocLogger logger = LogUtil.getLocLogger(ApplicationFilter.class, resourceManager);

    // root Handler
    private AbstractHandler rootHandler       = null;

    // server 实例，从 ServletContext 中获取
    private ServerImpl      server;

    // 标志变量，ServletContext 中存在 server 实例时为 true
    private boolean         serverAttached    = false;

    // 待注册的服务实例
    private List<DefaultServiceInstance> pendingServiceInstances = new LinkedList<DefaultServiceInstance>();

    // 配置信息，在启动时，从外部载入该配置
    private Config          serverConfig;
    
    /**
     * Optional factory injected via setHandlerFactory; when it is set before init, no handlers XML
     * is loaded.
     */
    private BeanFactory handlerFactory;
    
    /**
     * Factory actually used after doInit, either the injected one or one built from XML; destroy
     * disposes it.
     */
    private BeanFactory beanFactory;
    
    /**
     * Created in doInit; doFilter pairs beginRequest and endRequest around every HTTP request it
     * handles.
     */
    private PerformanceStatistics performanceStatistics;
    
    /**
     * 初始化 Filter，初始化失败时调用 destroy()
     * 
     * @param filterConfig
     * @throws ServletException
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(final FilterConfig filterConfig) throws ServletException {
        // Both steps are wrapped as Callables so DelegatingErrorHandlingCallable can run them and
        // pass any Throwable to an ErrorHandler.
        Callable<Void> initFunction, destroyFunction;
        initFunction = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                doInit(filterConfig);
                return null;
            }
        };
        destroyFunction = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                destroy();
                return null;
            }
        };
        // Receives anything thrown by destroy during cleanup after a failed init, and logs it only
        // at debug level.
        DelegatingErrorHandlingCallable.ErrorHandler debug = new DelegatingErrorHandlingCallable.ErrorHandler() {

            @Override
            public void handleError(Throwable throwable) {
                logger.debug("ApplicationFilter.destroy exception.", throwable);
            }
        };
        
        // If doInit throws, the handler logs the failure and then runs destroy, releasing whatever
        // doInit had already created.
        DelegatingErrorHandlingCallable.invokeQuietly(initFunction, new DelegatingErrorHandlingCallable.ErrorHandler() {

            @Override
            public void handleError(Throwable throwable) {
                logger.error(resourceManager.getMessage(Resource.ApplicationFilter_init_failed));
                logger.debug("ApplicationFilter.doInit() exception.ApplicationFilter.destroy() will be invoked", throwable);
                DelegatingErrorHandlingCallable.invokeQuietly(destroyFunction, debug);
            }
        }, true);
       
    }
    
    /**
     * Order matters: initGlobleProperties must run first, because it sets the config path used for
     * both the log4j and handlers file lookups below.
     */
    private void doInit(FilterConfig config) {
        // 初始化自定义配置，并写入 context
        initGlobleProperties(config);
        // 初始化 log4j
        File log4jProperitesFile = new File(Tool.getConfigPath(config.getServletContext()), "iserver-log4j.properties");
        // An external iserver-log4j.properties in the config directory wins over log4j.properties
        // on the context classloader; if neither exists, log4j is left as it is.
        if (log4jProperitesFile.exists()) {
            PropertyConfigurator.configure(log4jProperitesFile.getAbsolutePath());
        } else if (Thread.currentThread().getContextClassLoader().getResource("log4j.properties") != null) {
            PropertyConfigurator.configure(Thread.currentThread().getContextClassLoader().getResource("log4j.properties"));
        }
        
        License.setUGOBasePath(Tool.getSystemUGOPath());

        // 性能统计
        performanceStatistics = new PerformanceStatistics();
        performanceStatistics.init();
        RequestPerformanceRecordDAO recordDao = new RequestPerformanceRecordDAO();
        // The same DAO is both the statistics writer and the context attribute published under the
        // reader class name, so readers see the records this filter writes.
        performanceStatistics.setWriter(recordDao);
        ServletContext servletContext = config.getServletContext();
        servletContext.setAttribute(PerformanceStatistics.class.getName(), performanceStatistics);
        servletContext.setAttribute(RequestPerformanceRecordReader.class.getName(), recordDao);
        // The handlers of the capabilities (machine learning, big data, geoprocessing, web print) read it at init.
        servletContext.setAttribute("com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer",
                new DefaultMetaInfoContainer(servletContext));
        
        logger.info(resourceManager.getMessage(Resource.InittedIserverHomePath.name(), Tool.getIserverHome()));
        logger.info(resourceManager.getMessage(Resource.InittedIserverContextPath.name(), System.getProperty("iserver.contextpath", null)));
        logger.info(resourceManager.getMessage(Resource.InittedIserverConfigFilePath.name(), Tool.getConfigPath(config.getServletContext())));
        
        // Paired with EventUtils.dipose in destroy.
        EventUtils.init();

        // 初始化 Handler
        beanFactory = null;
        // Lookup order is the injected factory, then a file in the config directory, then a
        // classpath resource.
        if (handlerFactory == null) {
        	
            // 载入 handlers.xml，按照运行环境优先取外部，再取内部
            String handlerXmlFileName  = "handlers.xml";
            String handlerXmlPath = ApplicationFilter.handlersXmlPath;
            
            // For iExpress the file looked up is <configPath>/hanlders_iexpress.xml, falling back
            // to the classpath handlers_iexpress.xml.
            if(ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iExpress)){
                handlerXmlFileName = "hanlders_iexpress.xml";
                handlerXmlPath = ApplicationFilter.handlersIexpressXmlPath;
            }
            
            File f = new File(Tool.getConfigPath(config.getServletContext()), handlerXmlFileName);
            if (f.exists()) {
                beanFactory = new BeanFactory(f);
            } else {
            	beanFactory = new BeanFactory(handlerXmlPath);
            }
            
        } else {
            beanFactory = handlerFactory;
        }
        // When this is null, the handler's init is skipped and doFilter hands every request
        // straight to the chain.
        rootHandler = beanFactory.getBean("defaultHandler", AbstractHandler.class);
        if (rootHandler != null) {
            rootHandler.init(config);
        }

        // 检查外部是否设置了 server 实例
        // (注意，server 实例可能在 ApplicationFilter.init 调用之前设置好)
        Object iserverObj = config.getServletContext().getAttribute("com.torrerio.server.host.webapp.server");
        // The server may have been stored in the context before init runs; when it is found,
        // queued service instances are registered at once.
        if (iserverObj instanceof ServerImpl) {
            serverAttached = true;
            server = (ServerImpl)iserverObj;
            registerPendingServices();
        } else {
            serverAttached = false;
            logger.debug("get server return null.");
        }
    }

    /**
     * doFilter
     * @param req
     * @param res
     * @param chain
     * @throws IOException
     * @throws ServletException
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

        // With no root handler the filter does nothing and only passes the request on.
        if (rootHandler == null) {
            chain.doFilter(req, res);
            return;
        }

        // Non-HTTP requests skip both the handler and the statistics, and go straight to the
        // chain.
        if (req instanceof HttpServletRequest && res instanceof HttpServletResponse) {
            HttpServletRequest httpReq = (HttpServletRequest)req;
            HttpServletResponse httpRes = (HttpServletResponse)res;
            // The finally keeps beginRequest and endRequest paired even when process throws.
            try {
                performanceStatistics.beginRequest(httpReq);

                rootHandler.process(httpReq, httpRes);
                if (rootHandler.handleFinished(httpReq)) {
                    return;
                }
            } finally {
                performanceStatistics.endRequest();
            }
        }

        chain.doFilter(req, res);
    }

    /**
     * destroy
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
        // Nested finally blocks let each cleanup step run even if an earlier one throws. Nulling
        // rootHandler makes doFilter pass requests through afterwards.
        try {
            if (rootHandler != null) {
                rootHandler.destroy();
            }
        } finally {
            rootHandler = null;
            try {
            	EventUtils.dipose();
            }
            finally {
            	beanFactory.dispose();
            	if (performanceStatistics != null) {
            		performanceStatistics.dispose();
            	}
            }
        }
    }

    // --- 以下为特殊方法

    public void setServerConfig(Config config) {
        this.serverConfig = config;
    }

    public void addServiceInstance(DefaultServiceInstance serviceInstance) {
        // Throws unless doInit found a ServerImpl in the ServletContext.
        if (!serverAttached) {
            throw new IllegalStateException();
        }
        if (server == null) {
            pendingServiceInstances.add(serviceInstance);
        } else {
            server.getServicesContainer().addService(serviceInstance);
        }
    }

    /**
     * Searches the pending list first, then the server's container; it returns the removed
     * instance, or null if neither holds the name.
     */
    public ServiceInstance removeServiceInstance(final String serviceName) {
        final IterableUtil.Container<DefaultServiceInstance> container = new IterableUtil.Container<DefaultServiceInstance>();
        IterableUtil.iterate(pendingServiceInstances, new IterableUtil.ModifVisitor<DefaultServiceInstance>() {
            @Override
            public boolean visit(Iterator<DefaultServiceInstance> iter, DefaultServiceInstance serviceInstance) {
                if (serviceName.equals(serviceInstance.getName())) {
                    container.set(serviceInstance);
                    iter.remove();
                    return true;
                }
                return false;
            }
        });
        // Example: with "a" pending, removing "a" returns the pending instance and never touches
        // the server. For an unknown name with no server attached, it returns null.
        return (container.get() != null) ? container.get() : (server != null) ? server.getServicesContainer().removeService(serviceName) : null;
    }

    public void setHandlerFactory(BeanFactory handlerFactory) {
        this.handlerFactory = handlerFactory;
    }
    
    // ------------------------------------------------------------------------------------------------------
    // ------------------------------------------ protected methods ---------------------------------------
    // ------------------------------------------------------------------------------------------------------
    protected void initGlobleProperties(FilterConfig config) {
        // The config is published only if setServerConfig was called before init.
        if (serverConfig != null) {
            config.getServletContext().setAttribute("com.torrerio.serverconfig", serverConfig);
        }
        // When the home can't be resolved, it is derived from web.xml's real path. For example,
        // "/opt/app/WEB-INF/web.xml" gives index 9, so the home becomes "/opt/app/".
        if (Tool.initIserverHome() == null) {
            String webXmlPath = Tool.getRealPathFromServletContext(config.getServletContext(), "/WEB-INF/web.xml");
            int index = webXmlPath.lastIndexOf("WEB-INF");
            Tool.setIserverHome(webXmlPath.substring(0, index));
        }
        
        // Stored as a system property, which doInit later reads back for its startup log line.
        String contextpath = config.getServletContext().getContextPath();
        if (contextpath != null) {
            System.setProperty("iserver.contextpath", contextpath);
        }
        
        // A valid init-param directory overrides the default config path resolution.
        String configDir = getConfigDirectoryFormInitParameters(config);
        if (configDir != null) {
            Tool.setConfigPath(configDir);
        } else {
            Tool.initConfigPath();
        }
        
        if(Tool.getConfigPath() != null) {
        	config.getServletContext().setAttribute("iserver.config",Tool.getConfigPath());
        }
        
        // Publishes the product type as a JVM-wide system property.
        System.setProperty("supermapserverproducttype", ProductTypeUtil.getProductType().name());

    }
    
    
    /**
     * 尝试从config 中获得 config目录位置，<BR>
     * 如果获得，并合法，返回其在服务器中的绝对路径，反之，返回null
     *
     * @return  绝对路径
     */
    protected String getConfigDirectoryFormInitParameters(FilterConfig config){
    	// Example: "conf" is resolved through Tool.getApplicationPath; if the result is an
    	// existing directory, its absolute path is returned. A null, empty, missing or
    	// non-directory value yields null.
    	String configDirStr = config.getInitParameter(configInitParamName);
    	
    	boolean isValid = configDirStr != null && !configDirStr.equals("");
    	
    	if(isValid){
    		String abPath = Tool.getApplicationPath(configDirStr);
    		File dirFile = new File(abPath);

    		if(dirFile.exists() && dirFile.isDirectory()){
    			configDirStr = dirFile.getAbsolutePath();
    		}else{
    			isValid = false;
    		}
    	}
    	
    	return isValid ? configDirStr:null;
    }

    /**
     * 将 pendingServiceInstances 中的 service 注册
     */
    private void registerPendingServices() {
        // The list is cleared after adding, so these instances are never registered twice.
        for (DefaultServiceInstance s : pendingServiceInstances) {
            server.getServicesContainer().addService(s);
        }
        pendingServiceInstances.clear();
    }

	/**
	 * Null before init; still refers to the disposed factory after destroy.
	 */
	public BeanFactory getBeanFactory() {
		return beanFactory;
	}

}
