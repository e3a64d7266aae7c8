/*
 * Starts, serves and stops the hosted server as one handler in a prioritized handler chain. init
 * runs initialize, which does the following in order: sets up the environment and daemon client,
 * runs the higher-priority handlers, reads the config, builds the server in loadServer (from a
 * multi-worker master Spring context or from single-process beans), runs the lower-priority
 * handlers, loads the config and starts the repository. On each request, handle cuts short the
 * help and init-server paths, and process rewrites the request host and stamps the base URI. A
 * FileMonitor on the config path calls update through InnerListener, and destroy tears everything
 * down, closing the Spring context last.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.base.Predicate;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.Server;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceMetadataManager;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DefaultServerConfigLoader;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.QueryFilterConfig;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.SaveConfigurationListener;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.ServerConfigLoader;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.impl.KMLStyleReader;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.host.webapp.FileMonitor;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.Listener;
import com.torrerio.server.host.webapp.ScheduledRestartTask;
import com.torrerio.server.host.webapp.ServerDaemonClient;
import com.torrerio.server.host.webapp.ServerDaemonUtil;
import com.torrerio.server.host.webapp.ServiceMetadataManagerFactory;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.impl.DefaultServerConfigurationImpl;
import com.torrerio.server.impl.PerformanceStatistics;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.server.impl.repository.RepositoryManagerFactory;
import com.torrerio.server.master.DefaultMultiWorkerManager;
import com.torrerio.server.master.MasterApplicationContextBuilder;
import com.torrerio.server.master.ProxyWorkspaceInfoGetter;
import com.torrerio.server.master.SaveWorkerConfiguration;
import com.torrerio.server.master.WorkspaceInfoGetterContainer;
import com.torrerio.services.monitor.MonitorConfigListener;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.protocols.kml.KMLStyleRegistry;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.providers.util.MapCacheFileMonitor;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.ObjRepository;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.RestProviderCache;
import com.torrerio.services.util.ServletContextUtils;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;

import org.apache.commons.lang3.StringUtils;
import org.restlet.engine.Engine;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.support.AbstractXmlApplicationContext;

/**
 * Keeps server-wide state shared by init, per-request processing and destroy; loadServer reads
 * configPath, config and beanFactory, so these must be set before it runs, as initialize and
 * setBeanFactory do.
 */
public class BasicHandler extends AbstractHandler {

	/**
	 * Key in the config's global properties; its value, with a trailing ":80" removed, becomes
	 * proxyHost.
	 */
	private static final String PROXY_HOST_KEY = "proxyHost";

	/**
	 * Added by withDefaultPort to hosts that have no port, and removed from a configured proxy
	 * host, so "myhost" and "myhost:80" are treated as the same host.
	 */
	private static final String DEFAULT_PORT_SUFFIX = ":80";

	/**
	 * Created by loadServer on configPath; it stays null if init fails earlier, which is why
	 * destroy checks it.
	 */
	private FileMonitor fileMonitor = null;

	/**
	 * Static messaging shared by all instances; Resource keys are resolved through
	 * resourceManager, and log text is localized to the JVM default locale.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = locLoggerFactory
			.getLocLogger(BasicHandler.class);

	/**
	 * Filled lazily by getWebAppHostInfo in handle, loadServer and update; syncRequestEndpoint
	 * writes the live port and scheme into it and saves it.
	 */
	private WebappHostInfo webappHostInfo = null;
	/**
	 * Set in initialize; until then process neither syncs the endpoint nor stamps uriBase.
	 */
	private String configPath;
	/**
	 * 用于生成BaseURI信息，为空时从配置中读取
	 */
	private String uriBase;
	/**
	 * Starts at -1 so the first syncRequestEndpoint always counts the request port as a change.
	 */
	private int port = -1;
	/**
	 * Starts as "http", so a first https request counts as a protocol change and a first http
	 * request does not.
	 */
	private String protocol = "http";
	/**
	 * Host override from configuration; wrap tries it before the ProxyHost and Host request
	 * headers.
	 */
	private String proxyHost = null;

	/**
	 * loadServer replaces this with the same map instance it gives InnerListener, so the port and
	 * protocol entries that syncRequestEndpoint adds are also sent with later file-triggered
	 * updates.
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();
	/**
	 * Created in initDaemonClient; init and destroyDaemonClient allow null, but startDaemonClient
	 * and stopDaemonClient assume it exists.
	 */
	private ServerDaemonClient daemonClient;

	/**
	 * Created near the end of loadServer; null before that, so every use checks it.
	 */
	private ScheduledRestartTask restartTask;
	/**
	 * Kept so handle can initialize handlers later when the environment check failed at startup.
	 */
	private FilterConfig filterConfig = null;

	private ServletContext servletContext;

	private Config config;
	private ConfigWriter configWriter;
	private ServerConfigLoader configLoader;
	private ServerConfiguration serverConfiguration;
	private SaveConfigDecorator saveConfigDecorator;
	private MonitorManager monitorManager;
	private RepositoryManager repositoryManager;
	/**
	 * Becomes false only when the system property isEnvCheckOK is exactly "false"; the server is
	 * then not started in loadServer, and startup is finished by a later /_initServer request.
	 */
	private boolean envCheckOk = true;
	/**
	 * Together with lock, makes syncRequestEndpoint run its body only once, for the first request
	 * that gets there.
	 */
	private boolean portInitialized = false;
	private Object lock = new Object();

	/**
	 * Built only when multi-worker mode is enabled; destroyed in the finally block of destroy so
	 * it is closed even if earlier teardown throws.
	 */
	private AbstractXmlApplicationContext masterContext;
	private AbstractXmlApplicationContext extraContext;

	/**
	 * Captured by setBeanFactory; loadServer registers the worker-related beans in it, so it must
	 * be set before init.
	 */
	private BeanFactory beanFactory;

	public BasicHandler(List<AbstractHandler> handlers) {
		super(handlers);
	}

	public BasicHandler() {
	}

	/**
	 * The success flag and finally report the result of initialize to the daemon client even when
	 * initialize throws. When daemonClient is null, the return inside finally ends the method
	 * normally, so the exception is not rethrown in that case.
	 */
	@Override
	public void init(FilterConfig filterConfig) {

		boolean success = false;

		try {
			initialize(filterConfig);
			success = true;
		} finally {
			if (daemonClient == null) {
				return;
			}
			if (success) {
				daemonClient.initSuccess();
			} else {
				daemonClient.initFailed();
			}
		}
	}

	/**
	 * Triggered by InnerListener when the config file changes, and by syncRequestEndpoint. It
	 * reloads the config (a failed reload only logs a warning and keeps the previous state),
	 * pushes it to configLoader, reapplies the query filter, refreshes webappHostInfo and the
	 * monitor DSCP info, and finally passes the same properties to the other handlers.
	 */
	@Override
	public void update(Map properties) {
		// Uses the running server's config, not the field, so the reload affects the instance the
		// server actually reads.
		Config config = getServer().getConfig();
		try {
			config.reload();
		} catch (InvalidConfigException e) {
			logger.warn(e.getMessage());
		}
		configLoader.update(config);
		this.applyQueryFilterConfig();
		if (config != null) {
			try {
				config.refurbish();

				webappHostInfo = getWebAppHostInfo();
			} catch (InvalidConfigException e) {
				logger.error(resourceManager.getMessage(
						Resource.InvalidConfigException.name(), e.getMessage()));
			}
		}
		if (monitorManager != null) {
			monitorManager.updateMonitorRecordDSCPInfo(config
					.getMonitorRecordDSCPInfo());
		}
		getHandlers().update(properties);
	}

	/**
	 * Teardown order matters: the daemon client is stopped first so the scheduled-restart flag is
	 * sent before shutdown, the file monitor is stopped so no update runs during teardown, and
	 * handlers are stopped before the server. The metadata manager is disposed before server.stop.
	 */
	@Override
	public void destroy() {
		try {
			destroyDaemonClient();

			// 停止配置文件监听器
			if (fileMonitor != null) {
				fileMonitor.stop();
			}

			// 按照顺序destory
			getHandlers().destroy();

			Server server = getServer();
			if (null != server) {
				ServiceMetadataManager serviceMetadataManager = server
						.getServiceMetadataManager();
				if (null != serviceMetadataManager) {
					serviceMetadataManager.dispose();
				}
				server.stop();
			}
			if (monitorManager != null) {
				monitorManager.dispose();
			}
			// Clearing the current server means a later /_initServer request finds nothing to
			// start.
			ServerContainer.setCurrent(null);
			destroyMapCacheFileMonitor();
			destroyEhcacheManager();
			destroyTileSourceContainer();
			destroyClearTempDirTask();
			ScheduledTaskManager.getInstance().destory();
			LicenseChecker.dispose();
		} finally {
			if (masterContext != null) {
				masterContext.destroy();
			}
			if (extraContext != null) {
				extraContext.destroy();
			}
		}
	}

	@Override
	public void handle(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// The system property is rewritten only when the incoming server name differs from the
		// stored one.
		if (!req.getServerName().equals(
				System.getProperty("iserver.servername"))) {
			System.setProperty("iserver.servername",
					req.getServerName());
		}

		String pathInfo = getPathInfo(req);
		// Help paths return without calling setHandleFinished, leaving the request to the rest of
		// the chain.
		if (pathInfo.startsWith("/help/") || pathInfo.equalsIgnoreCase("/help")) {
			return;
		}

		// When the environment check passed there is nothing to finish, so the request is just
		// marked handled. Otherwise the handlers from getHigherPriorityHandlers are initialized
		// with the stored filter config and the current server is started, completing the startup
		// that loadServer skipped.
		if (pathInfo.startsWith("/_initServer/")
				|| pathInfo.equalsIgnoreCase("/_initServer")) {
			if (this.envCheckOk) {
				setHandleFinished(req);
				return;
			}
			if (this.filterConfig != null) {
				List<AbstractHandler> lowerPriorityHandlers = getHandlers()
						.getHigherPriorityHandlers(getPriority());
				for (AbstractHandler lowerPriorityHandler : lowerPriorityHandlers) {
					lowerPriorityHandler.init(filterConfig);
				}

				if (ServerContainer.getCurrent() != null) {
					ServerContainer.getCurrent().start();
				}
				setHandleFinished(req);
				return;
			}
		}
		// Covers requests that arrive before loadServer or update has filled webappHostInfo.
		if (webappHostInfo == null) {
			webappHostInfo = getWebAppHostInfo();
		}
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// The host is rewritten first, so the endpoint sync and later handlers see the
		// proxy-facing host and port.
		HttpServletRequest wrappedReq = wrap(req);

		if (configPath != null) {
			syncRequestEndpoint(wrappedReq);
			// Resolved on first use and then cached for this handler's lifetime; a null result is
			// retried on the next request.
			if (uriBase == null) {
				uriBase = resolveUriBase();
			}
			// Stamped under both attribute names because downstream code may read either one.
			wrappedReq.setAttribute("uriBase", uriBase);
			wrappedReq.setAttribute("com.torrerio.server.host.webapp.baseuri",
					uriBase);
		}

		super.process(wrappedReq, res);
	}

	@Override
	protected void setBeanFactory(BeanFactory beanFactory) {
		super.setBeanFactory(beanFactory);
		this.beanFactory = beanFactory;
	}

	/**
	 * Builds and registers the server and its helpers, and returns a loader whose load(config) the
	 * caller runs only after the lower-priority handlers are initialized.
	 */
	protected ServerConfigLoader loadServer(FilterConfig filterConfig,
			Config config, ConfigWriter writer) {
		ServletConfig servletConfig = getServletConfig(filterConfig);

		MultiWorkerSetting multiWorkerSetting = config
				.getMultiWorkerSetting();
		ServiceBeansManager serviceBeansManager = null;
		ServicesContainer servicesContainer = null;
		WorkersInfoContainer workersInfoContainer = null;
		// In multi-worker mode, the master Spring context (bean locations can be overridden by
		// system properties) supplies the service beans, the services container and the worker
		// manager. Worker info and the workspace getter are registered in beanFactory.
		if (isMultiWorkerEnabled(multiWorkerSetting)) {
			String masterBeansLocation = System.getProperty(
					"com.torrerio.server.masterbeans",
					"classpath:com/torrerio/server/master/masterbeans.xml");
			String workerParamsLocation = System.getProperty("workerparams",
					"classpath:com/torrerio/server/master/masterbeans_workerparams.xml");
			masterContext = new MasterApplicationContextBuilder()
					.masterBeanLocation(masterBeansLocation)
					.workerParamsBeanLocation(workerParamsLocation)
					.originalMultiWorkerSetting(getMultiWorkerSettingOrDefault(config))
					.iserverConfigPath(getConfigPath()).build();
			// The context must be refreshed before any getBean call, and the startup bean is
			// started before the other beans are fetched.
			masterContext.refresh();

			Lifecycle startuper = masterContext.getBean("startup",Lifecycle.class);
			startuper.start();

			serviceBeansManager = masterContext.getBean("serviceBeansManager",ServiceBeansManager.class);
			servicesContainer = masterContext.getBean("servicesContainer",ServicesContainer.class);
			workersInfoContainer = masterContext.getBean("workerManager", DefaultMultiWorkerManager.class);
			WorkspaceInfoGetterContainer workspaceInfoGetterContainer = masterContext.getBean("workspaceInfoGetterContainer",WorkspaceInfoGetterContainer.class);
			this.beanFactory.registry("com.torrerio.server.api.WorkersInfoContainer", workersInfoContainer);
			this.beanFactory.registry("com.torrerio.server.api.WorkspaceInfoGetter", new ProxyWorkspaceInfoGetter(workspaceInfoGetterContainer));
		} else {
			MultiWorkerConfiguration multiWorkerConfiguration = createMultiWorkerConfiguration(
					config.getMultiWorkerSetting(), writer);
			config.addListener(multiWorkerConfiguration);
			this.beanFactory.registry("com.torrerio.server.api.WorkersInfoContainer", createEmptyWorkersInfoContainer());
			this.beanFactory.registry("com.torrerio.server.api.MultiWorkerConfiguration", multiWorkerConfiguration);
			this.beanFactory.registry("com.torrerio.server.api.WorkspaceInfoGetter", new ProxyWorkspaceInfoGetter(null));

		}
		// In single-process mode the service beans manager, services container and workers
		// container passed here are all null.
		ServerImpl server = new ServerImpl();
		server.setConfig(config).setServiceBeansManager(serviceBeansManager)
				.setServicesContainer(servicesContainer)
				.setServletConfig(servletConfig)
				.setWorkersInfoContainer(workersInfoContainer).init();

		// The server is published as current before start so code that looks up the current
		// server, including the /_initServer path, can find it.
		ServerContainer.setCurrent(server);

		this.initRealspaceAccessKey(config);

		// Start is skipped when the environment check failed; handle finishes it later.
		if (this.envCheckOk) {
			server.start();
		}

		// Wraps the server in a configuration facade; the restart manager is both its restart
		// handler and a change listener.
		serverConfiguration = new DefaultServerConfigurationImpl(server);
		ServerRestartManagerImpl restartManager = new ServerRestartManagerImpl(
				this);
		serverConfiguration.setServerRestartManager(restartManager);
		serverConfiguration.addListener(restartManager);
		ServiceMetadataManager serviceMetadataManager = ServiceMetadataManagerFactory
				.getInstance();
		// The metadata manager is optional; when present it follows configuration changes and is
		// disposed in destroy.
		if (serviceMetadataManager != null) {
			serviceMetadataManager.init(server);
			serverConfiguration.addListener(serviceMetadataManager);
			server.setServiceMetadataManager(serviceMetadataManager);
		}
		fileMonitor = new FileMonitor(configPath);
		saveConfigDecorator = new SaveConfigDecorator(serverConfiguration, fileMonitor);

		// Other components get the saving decorator under this attribute rather than the raw
		// configuration.
		filterConfig
				.getServletContext()
				.setAttribute(
						"com.torrerio.server.ServerConfiguration",
						saveConfigDecorator);
		// 添加配置监听器
		SaveMonitorConfigListener configListener = new SaveMonitorConfigListener(
				fileMonitor, config.getWriter());
		monitorManager = new MonitorManager(config);
		filterConfig.getServletContext().setAttribute(
				"com.torrerio.server.impl.monitor.MonitorManager",
				monitorManager);
		monitorManager.addMonitorManagerListener(configListener);
		// Only created here; it is started in initRepository after the config has been loaded.
		repositoryManager = new RepositoryManagerFactory().newInstance(config.getRepositoryConfig(), config.getWriter());
		filterConfig.getServletContext().setAttribute("com.torrerio.server.config.RepositoryManager", repositoryManager);
		monitorManager.addMonitorManagerListener(new MonitorConfigListener(
				monitorManager));
		// The monitor alarm manager runs only when ProductTypeUtil.iPortal is true.
		if (ProductTypeUtil.iPortal) {
			monitorManager.getMonitorAlarmManager().start();
		}
		this.setServer(server);
		System.setProperty("iserver.startuptime", String.valueOf(System.currentTimeMillis()));

		ClearTempDirTask.clearFileTimed(server.getConfig());

		// This map is shared with InnerListener and stored in this.properties, so config-file
		// updates and endpoint syncs both send the server, context path, base URI and any port or
		// protocol entries.
		Map properties = new HashMap();
		properties.put("com.torrerio.server.host.webapp.server", server);
		properties.put("contextPath", filterConfig.getServletContext()
				.getContextPath());
		properties.put("com.torrerio.server.host.webapp.baseuri",
				filterConfig.getServletContext().getAttribute(
						"com.torrerio.server.host.webapp.baseuri"));
		InnerListener listener = new InnerListener();
		listener.setHandler(this);
		listener.setProperties(properties);

		this.properties = properties;
		this.fileMonitor.setListener(listener);
		// The listener is set before start so the first detected file change already reaches
		// update.
		this.fileMonitor.start();
		if (webappHostInfo == null) {
			webappHostInfo = getWebAppHostInfo();
		}

		Map configProperties = config.getProperties();
		if (null != configProperties) {
			String proxyHostAndPort = (String) configProperties.get(PROXY_HOST_KEY);
			// lastIndexOf removes only the trailing suffix: "myhost:80" becomes "myhost", and
			// "myhost:8080" is kept unchanged.
			if (!StringUtils.isEmpty(proxyHostAndPort)) {
				// 去掉默认端口号
				this.proxyHost = proxyHostAndPort
						.endsWith(DEFAULT_PORT_SUFFIX) ? proxyHostAndPort
						.substring(0,
								proxyHostAndPort.lastIndexOf(DEFAULT_PORT_SUFFIX))
						: proxyHostAndPort;
			}
		}

		this.restartTask = new ScheduledRestartTask();

		filterConfig.getServletContext().setAttribute(
				"com.torrerio.server.host.webapp.server", server);
		DefaultServerConfigLoader serverConfigLoader = new DefaultServerConfigLoader(
				serverConfiguration);

		this.saveConfigDecorator
				.setSaveConfigurationListener(new SaveConfigurationListener(
						config.getWriter()));

		return serverConfigLoader;
	}

	/**
	 * Used when multi-worker mode is off: every query returns a new empty list, and start
	 * parameters are ignored.
	 */
	private WorkersInfoContainer createEmptyWorkersInfoContainer() {
		return new WorkersInfoContainer() {

			@Override
			public List<WorkerInfo> getWorkers() {
				return new ArrayList<WorkerInfo>();
			}

			@Override
			public List<WorkerInfo> getWorkers(Predicate<WorkerInfo> predicate) {
				return new ArrayList<WorkerInfo>();
			}

			@Override
			public void setWorkerStartParams(CheckedWorkerStartParam[] workerStartParams) {

			}
		};
	}

	protected HttpServletRequest wrap(HttpServletRequest req) {
		/*
		 * 获取host的顺序 1、从配置中获取；2、从请求的ProxyHost获取；3、从请求的Host获取；
		 */
		String host = null;
		if (!StringUtils.isEmpty(proxyHost)) {
			host = proxyHost;
		} else {
			host = req.getHeader("ProxyHost");
			if (StringUtils.isEmpty(host)) {
				host = req.getHeader("Host");
				if (StringUtils.isEmpty(host)) {
					return req;
				}
			}
		}
		String requestURL = req.getRequestURL().toString();
		try {
			URL url = new URL(requestURL);
			String currentHost = url.getPort() == -1 ? url.getHost() : url
					.getHost() + ":" + url.getPort();
			// Both sides are given a default port so "myhost" matches "myhost:80" and the request
			// is not wrapped needlessly.
			if (withDefaultPort(currentHost).equals(withDefaultPort(host))) {
				return req;
			}
			// Only the first "//host" occurrence is replaced, so the path and query string are
			// left untouched.
			String modifiedUrl = StringUtils.replaceOnce(requestURL,
					"//" + currentHost, "//" + host);

			return new ModifyRequestURL(req, modifiedUrl);

		} catch (MalformedURLException e) {
			return req;
		}
	}

	/**
	 * A missing setting means single-process mode.
	 */
	private boolean isMultiWorkerEnabled(MultiWorkerSetting multiWorkerSetting) {
		if (multiWorkerSetting == null) {
			return false;
		}
		return multiWorkerSetting.enabled;
	}

	/**
	 * Order matters: servletContext and configPath come first because getConfig and
	 * ensureKmlStylesFile use them. Higher-priority handlers run before the config is read, the
	 * environment flag is checked before loadServer, and the repository starts only after the
	 * config is loaded.
	 */
	private void initialize(FilterConfig filterConfig) {
		servletContext = filterConfig.getServletContext();
		configPath = Tool.getConfigPath(servletContext);
		this.filterConfig = filterConfig;

		initEnvironment();

		Handlers handlers = getHandlers();
		List<AbstractHandler> priorityAbstractHandlers = handlers
				.getHigherPriorityHandlers(getPriority());
		initHandlers(priorityAbstractHandlers, filterConfig);

		// Only the exact string "false" disables the check; a missing property keeps it enabled.
		if ("false".equals(System.getProperty("isEnvCheckOK"))) {
			this.envCheckOk = false;
		}
		initConfig(filterConfig);

		applyPerformanceSettings(filterConfig);

		configLoader = loadServer(filterConfig, config, configWriter);

		priorityAbstractHandlers = handlers
				.getLowerPriorityHandlers(getPriority());
		initHandlers(priorityAbstractHandlers, filterConfig);

		configLoader.load(config);

		initRepository(config);
	}

	private void initEnvironment() {

		// The daemon client is set up first; it already calls getConfig, so the config is created
		// and cached here.
		initDaemonClient();

		// Creates the Ehcache singleton that destroyEhcacheManager shuts down; Engine.getInstance
		// sets up the Restlet engine.
		CacheManager.create();

		Engine.getInstance();

		applyQueryFilterConfig();
	}

	/**
	 * Applies the performance statistics settings only when a statistics object was stored in the
	 * servlet context.
	 */
	private void applyPerformanceSettings(FilterConfig filterConfig) {
		PerformanceStatistics statistics = (PerformanceStatistics) ServletContextUtils
				.getAttribute(filterConfig.getServletContext(),
						PerformanceStatistics.class.getName());

		if (null != statistics) {
			statistics.setPerformanceStatisticsSetting(config
					.getPerformanceStatisticsSetting());
		}
	}

	/**
	 * Each handler gets the current getServer() value; for higher-priority handlers this runs
	 * before loadServer calls setServer.
	 */
	private void initHandlers(List<AbstractHandler> handlers,
			FilterConfig filterConfig) {
		for (AbstractHandler abstractHandler : handlers) {
			abstractHandler.init(filterConfig);
			abstractHandler.setServer(getServer());
		}
	}

	/**
	 * Pushes the filter flag and filter string into QueryHelper's static settings; an invalid
	 * config logs an error and leaves the earlier values in place.
	 */
	private void applyQueryFilterConfig() {
		try {
			QueryFilterConfig config = getConfig().getQueryFilterConfig();
			QueryHelper.setQueryFilterEnabled(config.enabled);
			QueryHelper.setQueryFilterString(config.filterString);
		} catch (InvalidConfigException e) {
			logger.error(resourceManager.getMessage(
					Resource.InvalidConfigException.name(), e.getMessage()));
		}
	}

	/**
	 * Lazily creates and caches the config: it prefers the one HostTool finds in the servlet
	 * context, otherwise reads XML from the config path and publishes it so later lookups share
	 * one instance.
	 */
	private Config getConfig() throws InvalidConfigException {
		if (config == null) {

			config = HostTool.getConfig(servletContext);
			if (config == null) {
				config = new XMLConfigImpl(getConfigPath());
				if (servletContext != null) {
					servletContext.setAttribute("com.torrerio.serverconfig",
							config);
				}
			}
		}
		return config;
	}

	private String getConfigPath() {
		return Tool.getConfigPath(servletContext);
	}

	// 初始化Daemon客户端
	private void initDaemonClient() {
		long currentTimeMillis = System.currentTimeMillis();
		daemonClient = new ServerDaemonClient();
		daemonClient.connect();

		Config config;
		try {
			config = getConfig();
			initClusterControllableEvn(config);
		} catch (InvalidConfigException e) {
			logger.error(resourceManager.getMessage(
					Resource.InvalidConfigException.name(), e.getMessage()));
		}

		if (this.isRestartWhenCrash()) {
			// 启动守护程序
			daemonClient.start();
			if (ServerDaemonUtil.getLiteningPortFromEnv() > 0
					&& !ServerDaemonUtil.isScheduledRestart()) {
				// 是否因为崩溃重启
				String crashFilePath = Tool.getIserverHome() + "../../bin";
				File crashFileDir = new File(crashFilePath);
				File[] fList = crashFileDir.listFiles();
				if (fList != null) {
					for (File file : fList) {
						if (file.getName().startsWith("hs_err_pid")
								&& currentTimeMillis - file.lastModified() < 10000L) {
							logger.warn(resourceManager.getMessage(
									"AbendAndReconveryWithCrashFile",
									"bin\\" + file.getName()));
							return;
						}
					}
				}
				logger.warn(Resource.AbendAndReconvery);
			}
			daemonClient.setScheduledRestart(false);

		} else if (ServerDaemonUtil.getLiteningPortFromEnv() > 0) {
			daemonClient.stop();
		}
		if (ServerDaemonUtil.isScheduledRestart()) {
			logger.warn(Resource.ScheduledRestartEnd);
		}

	}

	/**
	 * A missing value or an unreadable config means true; otherwise Boolean.valueOf applies, so
	 * "TRUE" is true and "yes" is false.
	 */
	private boolean isRestartWhenCrash() {
		try {
			String restartWhenCrash = getConfig().getProperties()
					.get("restartWhenCrash");
			if (restartWhenCrash == null) {
				return true;
			}
			return Boolean.valueOf(restartWhenCrash);
		} catch (InvalidConfigException e) {
			logger.error(resourceManager.getMessage(
					Resource.InvalidConfigException.name(), e.getMessage()));
			return true;
		}
	}

	/**
	 * The KML styles file is handled first; then the server id and token key are set up, tile
	 * sources are registered and the config and its path are published. An invalid config only
	 * logs an error and leaves config and configWriter as they were.
	 */
	private void initConfig(FilterConfig filterConfig) {
		ensureKmlStylesFile();
		try {
			config = getConfig();
			configWriter = config.getWriter();
			Tool.setServerSign(configWriter.initServerId());
			filterConfig.getServletContext().setAttribute(
					"com.torrerio.server.id", configWriter.initServerId());
			configWriter.initTokenKey();

			// 注册瓦片资源
			registerTileSources(config);

			filterConfig.getServletContext().setAttribute(
					"com.torrerio.server.host.webapp.config", config);

			filterConfig.getServletContext().setAttribute(
					"com.torrerio.server.host.webapp.config.filePath",
					configPath);
		} catch (InvalidConfigException e) {
			logger.error(resourceManager.getMessage(
					Resource.InvalidConfigException.name(), e.getMessage()));
		}
	}

	/**
	 * A missing setting is replaced by MultiWorkerSetting.defaultSetting, the same fallback
	 * getMultiWorkerSettingOrDefault uses for the master context.
	 */
	private MultiWorkerConfiguration createMultiWorkerConfiguration(
			MultiWorkerSetting multiWorkerSetting, ConfigWriter configWriter) {
		SaveWorkerConfiguration multiWorkerConfiguration = new SaveWorkerConfiguration();
		multiWorkerConfiguration
				.setOriginalMultiWorkerSetting(multiWorkerSetting == null ? MultiWorkerSetting
						.defaultSetting() : multiWorkerSetting);
		multiWorkerConfiguration.setConfigWriter(configWriter);
		return multiWorkerConfiguration;
	}

	private MultiWorkerSetting getMultiWorkerSettingOrDefault(Config configuration) {
		MultiWorkerSetting multiWorkerSetting = configuration
				.getMultiWorkerSetting();
		if (multiWorkerSetting == null) {
			multiWorkerSetting = MultiWorkerSetting.defaultSetting();
		}
		return multiWorkerSetting;
	}

	/**
	 * An existing access key is left as is; when it is empty, a random key is generated, stored
	 * encrypted in the global properties and written back through the config writer.
	 */
	private void initRealspaceAccessKey(final Config configuration) {
		if (configuration == null || configuration.getProperties() == null) {
			logger.warn("initRealspaceAccessCode failed!");
			return;
		}
		Map globalProperties = configuration.getProperties();
		String code = (String) globalProperties
				.get("realspaceCacheAccessKey");
		if (StringUtils.isEmpty(code)) {
			code = Tool.generateRanRealspaceCacheAccessKey();
			globalProperties.put("realspaceCacheAccessKey",
					DESUtil.encryptString(code));
			configuration.getWriter()
					.updateGlobalProperties(globalProperties);
		}
	}

	/**
	 * Registers each storage setting's tile source under its id in the shared container that
	 * destroyTileSourceContainer clears.
	 */
	private void registerTileSources(Config config) {
		List<StorageSetting> spsList = config.getStorageSettings();
		TileSourceContainer container = TileSourceContainer.getInstance();
		for (StorageSetting sps : spsList) {
			container.put(sps.id, sps.tileSourceInfo);
		}
	}

	/**
	 * For example, "myhost" becomes "myhost:80" and "myhost:8080" is returned unchanged.
	 */
	private CharSequence withDefaultPort(String host) {
		return StringUtils.contains(host, ':') ? host : host
				+ DEFAULT_PORT_SUFFIX;
	}

	/**
	 * Returns the uriBase of the first WebappHostInfo in the config, or "/" when there are no host
	 * infos, none of them is a WebappHostInfo, or the config is invalid.
	 */
	private String resolveUriBase() {
		String result = "/";

		try {
			List<HostInfo> hostInfos = getConfig().getHostInfos();
			WebappHostInfo webappHostInfo = null;
			if (null == hostInfos) {
				return result;
			}
			for (HostInfo hostInfo : hostInfos) {
				if (!(hostInfo instanceof WebappHostInfo)) {
					continue;
				}
				webappHostInfo = (WebappHostInfo) hostInfo;
				result = webappHostInfo.uriBase;
				break;
			}
		} catch (InvalidConfigException e) {
			logger.error(resourceManager.getMessage(
					Resource.InvalidConfigException.name(), e.getMessage()));
			return result;
		}
		return result;
	}

	/**
	 * Runs its body once. The flag is set under the lock before any work, so concurrent first
	 * requests return at once instead of waiting. For example, a first https request on 8443
	 * changes both the port (-1 to 8443) and the protocol (http to https), adds both property
	 * entries, and triggers one update and one host-info save.
	 */
	private void syncRequestEndpoint(HttpServletRequest request) {
		if (portInitialized) {
			return;
		}

		synchronized (lock) {
			if (portInitialized) {
				return;
			}
			portInitialized = true;
		}

		int newPort = request.getServerPort();
		Tool.setLocalPort(String.valueOf(newPort));
		String newProtocol = request.getScheme();
		boolean portChanged = port != newPort;
		boolean protocolChanged = !newProtocol.equals(protocol);

		if (portChanged) {
			port = newPort;
			// The daemon is told about the new port so it keeps tracking the right endpoint.
			daemonClient.updatePort(port);
			properties.put("com.torrerio.server.host.webapp.port",
					String.valueOf(port));
		}

		if (protocolChanged) {
			protocol = newProtocol;
			properties.put("com.torrerio.server.host.webapp.protocol", protocol);
		}

		if (portChanged || protocolChanged) {
			update(properties);
			if (webappHostInfo != null) {
				webappHostInfo.port = port;
				webappHostInfo.protocolScheme = newProtocol;
				pushHostInfo(webappHostInfo);
			}
		}
	}

	/**
	 * Saved through the decorator so the change goes through its save-configuration listener.
	 */
	private void pushHostInfo(HostInfo hostInfo) {
		saveConfigDecorator.updateHostInfo(hostInfo);
	}

	/**
	 * The teardown helpers are protected so subclasses can replace individual steps of destroy.
	 */
	protected void destroyMapCacheFileMonitor() {
		MapCacheFileMonitor.getInstance().stop();
	}

	/**
	 * A CacheException from shutdown is only logged, so the repositories and provider cache are
	 * still destroyed.
	 */
	protected void destroyEhcacheManager() {
		try {
			CacheManager.getInstance().shutdown();
		} catch (CacheException e) {
			logger.warn(e.getMessage());
		}
		TempObjRepository.destroy();
		ObjRepository.destroy();
		RestProviderCache.destroy();
	}

	protected void destroyTileSourceContainer() {
		TileSourceContainer.getInstance().destroy();
	}

	protected void destroyClearTempDirTask() {
		ClearTempDirTask.destroy();
	}

	/**
	 * Does nothing when already connected; otherwise starts the daemon and clears the
	 * scheduled-restart flag.
	 */
	protected void startDaemonClient() {
		if (!daemonClient.isConnected()) {
			daemonClient.start();
			daemonClient.setScheduledRestart(false);
		}
	}

	protected void stopDaemonClient() {
		if (daemonClient.isConnected()) {
			daemonClient.stop();
		}
	}

	protected void updateScheduledRestartTask(
			ScheduledRestartSetting setting) {
		if (restartTask != null) {
			restartTask.update(setting);
		}
	}

	/**
	 * During a scheduled restart with no daemon connected, the daemon is started and given one
	 * second. It is then told whether this stop belongs to a scheduled restart before stop is
	 * called, and that order is required for it to receive the flag.
	 */
	protected void destroyDaemonClient() {
		if (daemonClient == null) {
			return;
		}

		if (restartTask != null) {
			if (restartTask.isRestarting() && !daemonClient.isConnected()) {
				daemonClient.start();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					logger.debug(e.getLocalizedMessage());
				}
			}
			boolean isScheduledRestart = restartTask.isRestarting();
			daemonClient.setScheduledRestart(isScheduledRestart);
		}
		daemonClient.stop();
	}

	protected void initRepository(Config config) {
		RepositoryConfig repositoryConfig = config.getRepositoryConfig();
		// Without a repository config, a default temporary repository is created; the manager is
		// started either way.
		if (repositoryConfig == null) {
			TempObjRepository.createDefault();

		}
		// applies the configured repository (its type and config) and records its status
		repositoryManager.start();
	}

	/**
	 * A missing file is created containing an empty Styles document, and no styles are registered
	 * on that startup. An existing file is read; its dataset relations are attached by id to
	 * styles already in the registry, and then all styles from the file are added. Newly added
	 * styles do not get relations from this pass.
	 */
	private void ensureKmlStylesFile() {
		String kmlStyleFilePath = "config/kmlStyles.xml";
		File kmlStyleFile = new File(configPath, kmlStyleFilePath);
		String path = kmlStyleFile.getAbsolutePath();
		if (!kmlStyleFile.exists()) {
			String initialValue = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Styles></Styles>";
			FileOutputStream fileOutputStream = null;
			try {
				// createNewFile returns false if the file appeared in the meantime, and then
				// nothing is written.
				if (kmlStyleFile.createNewFile()) {
					fileOutputStream = new FileOutputStream(kmlStyleFile);
					fileOutputStream.write(initialValue.getBytes());
				}
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						logger.warn(e.getMessage(), e);
					}
				}
			}
		} else {
			KMLStyleReader styleReader = new KMLStyleReader(path);
			List<Style> styleList = styleReader.listAll();
			KMLStyleRegistry styleRegistry = KMLStyleRegistry.getInstance();
			List<Style> registedStyle = styleRegistry.getAll();
			Map relationMap = styleReader.getRelations();

			for (Style style : registedStyle) {
				List relatedDataset = (List) relationMap.get(style.getId());
				if (relatedDataset != null) {
					style.relatedDatasets = (String[]) relatedDataset
							.toArray(new String[relatedDataset.size()]);
				}
			}

			for (Style style : styleList) {
				styleRegistry.addStyle(style);
			}

		}
	}

	String getProxyHost() {
		return proxyHost;
	}

	/**
	 * Changes the host wrap uses first for every later request.
	 */
	void setProxyHost(String host) {
		this.proxyHost = host;
	}

	/**
	 * Reports the rewritten URL and derives the host and port from it. When the URL has no
	 * explicit port, http gives 80 and https gives 443, while other schemes keep 0. For a
	 * malformed URL only the URL is overridden, and the host stays null.
	 */
	class ModifyRequestURL extends HttpServletRequestWrapper {
		private String host;
		private int port;
		private String requestUrl;

		public ModifyRequestURL(HttpServletRequest request, String requestUrl) {
			super(request);
			try {
				URL url = new URL(requestUrl);
				this.host = url.getHost();
				if (-1 == url.getPort()) {
					String protocol = url.getProtocol();
					if ("http".equalsIgnoreCase(protocol)) {
						this.port = 80;
					} else if ("https".equalsIgnoreCase(protocol)) {
						this.port = 443;
					}
				} else {
					this.port = url.getPort();
				}

				this.requestUrl = requestUrl;

			} catch (MalformedURLException e) {
				this.requestUrl = requestUrl;
			}
		}

		@Override
		public StringBuffer getRequestURL() {
			return new StringBuffer(requestUrl);
		}

		@Override
		public String getServerName() {
			return host;
		}

		@Override
		public int getServerPort() {
			return port;
		}

		@Override
		public String getLocalAddr() {
			return host;
		}

		@Override
		public int getLocalPort() {
			return port;
		}

		public String getLocalName() {
			return host;
		}

		@Override
		public String getHeader(String name) {
			// The Host header is rebuilt from the rewritten URL, for example "myhost:80", so it
			// agrees with getServerName and getServerPort.
			if ("Host".equalsIgnoreCase(name)) {
				return host + ":" + port;
			}
			return super.getHeader(name);
		}

		@Override
		public Enumeration<String> getHeaders(String name) {
			if ("Host".equalsIgnoreCase(name)) {
				Vector<String> v = new Vector<String>();
				v.add(host + ":" + port);
				return v.elements();
			}
			return super.getHeaders(name);
		}
	}

	/**
	 * Connects FileMonitor to the handler: each detected change calls update with the same
	 * properties map that loadServer shared with this handler.
	 */
	private static class InnerListener extends Listener {

		private AbstractHandler handler = null;
		private Map properties;

		public void setHandler(AbstractHandler handler) {
			this.handler = handler;
		}

		public void setProperties(Map properties) {
			this.properties = properties;
		}

		@Override
		public void update() {
			handler.update(properties);
		}
	}
}
