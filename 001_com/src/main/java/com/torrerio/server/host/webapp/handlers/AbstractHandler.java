/*
 * Defines a base for request handlers arranged as a tree: each handler keeps child handlers in a
 * Handlers collection and splits them into a higher-priority and a lower-priority group relative
 * to its own priority. process runs the higher group, then this handler's handle unless the
 * request was already marked finished through the HANDLE_FINISHED attribute, then the lower group,
 * and in a finally block runs every child's after hook. Handlers share per-request state through
 * request attributes named by the public string constants. The server, bean factory, priority and
 * cluster-controllable flag are set after construction through setters and the init method.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public abstract class AbstractHandler {
	/**
	 * Set through setServer, which also passes the same server down to every child handler.
	 */
	private Server server = null;
	/**
	 * Set by BeanFactory when it builds the handler; stays null for handlers made by other means,
	 * in which case getInnerBean returns null.
	 */
	private BeanFactory beanFactory;
	/**
	 * Stays -1 until setPriority is called; it is the pivot the Handlers collection uses to split
	 * the children into the group run before handle and the group run after it.
	 */
	private int priority = -1;
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.Handlers");
	protected static final LocLogger logger = LogUtil.getLocLogger(AbstractHandler.class, resourceManager);
	public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";
	public static final String CLUSTERED_SERVICE_CONTAINER = "com.torrerio.server.host.webapp.clusteredservicecontainer";
	public static final String SERVER_CONFIGURATION = "com.torrerio.server.ServerConfiguration";
	public static final String SERVER_MONITORMANAGER = "com.torrerio.server.impl.monitor.MonitorManager";
	public static final String SERVER_CONFIGURATION_NO_SECURITY = "com.torrerio.server.ServerConfiguration.nosecurity";
	public static final String HANDLE_FINISHED = "com.torrerio.server.host.webapp.handler.finished";
	public static final String CONFIG_KEY = "com.torrerio.server.host.webapp.config";
	public static final String ISERVER_ID = "com.torrerio.server.id";
	public static final String SERVER_KEY = "com.torrerio.server.host.webapp.server";
	public static final String CONFIG_PATH_KEY = "com.torrerio.server.host.webapp.config.filePath";
	public static final String NOT_INSTANCE_REQUEST = "notinstancerequest";
	public static final String ALLOWEDSERVICEINFOS = "allowedServiceInfos";
	public static final String BASE_URI_KEY = "com.torrerio.server.host.webapp.baseuri";
	public static final String HOST_PORT_KEY = "com.torrerio.server.host.webapp.port";
	public static final String HOST_PROTOCOL_KEY = "com.torrerio.server.host.webapp.protocol";
	public static final String SUPERMAP_ISERVER_LOCAL_SERVICES = "com.torrerio.services.local.services";
	public static final String HOSTINFO_KEY = "com.torrerio.server.host.webapp.hostInfo";
	public static final String SERVLET_PATH = "com.torrerio.server.host.webapp.servlet.path";
	public static final String SETUP_ADMIN_REQUEST_SIGN = "setAdmin.request";

	public static final String IEXPRESS_REQUEST_ONLINELICENSE_SIGN = "iExpress.applyLicense.request";

	public static final String SETUP_LICENSE_REQUEST_SIGN = "setLicense.request";

	public static final String ENVCHECK_ERROR_REQUEST_SIGN = "envCheckError.request";

	public static final String CLUSTER_KEY_PARAMETER_NAME = "_clusterkey";

	/**
	 * Stays false until initClusterControllableEvn reads a setting; while it is true,
	 * isAdminSecurityEnabledOrNot returns false.
	 */
	private boolean clusterControllable = false; // 是否配置为集群可控
	
	private Handlers handlers = new Handlers();

	protected void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	/**
	 * Adds each given child in list order; a null list leaves the handler with no children.
	 */
	public AbstractHandler(List<AbstractHandler> _handlers) {
		if (_handlers != null) {
			for (AbstractHandler handler : _handlers) {
				handlers.add(handler);
			}
		}
	}

	public AbstractHandler() {
		super();
	}

	/**
	 * Delegates to the factory, which returns the first registered bean that is an instance of
	 * clazz, or null if none is.
	 */
	protected <T> T getInnerBean(Class<T> clazz) {
		if (beanFactory == null) {
			return null;
		}
		return beanFactory.getBean(clazz);
	}

	protected void setServer(Server server) {
		this.server = server;
		handlers.setServer(server);
	}

	protected Server getServer() {
		return server;
	}

	/**
	 * Initialises only the children, the higher group first and then the lower one; a subclass
	 * override that does not call this leaves its children uninitialised.
	 */
	public void init(FilterConfig configuration) {
		for (AbstractHandler handler : handlers.getHigherPriorityHandlers(getPriority())) {
			handler.init(configuration);
		}
		for (AbstractHandler handler : handlers.getLowerPriorityHandlers(getPriority())) {
			handler.init(configuration);
		}
	}

	/**
	 * A null config or a config without a cluster setting turns the flag off; otherwise the flag
	 * copies the setting's enabled field.
	 */
	protected void initClusterControllableEvn(Config configuration) {
		ClusterControllableSetting clusterControllableSetting = configuration == null ? null : configuration.getClusterControllableSetting();
		if (clusterControllableSetting != null) {
			clusterControllable = clusterControllableSetting.enabled;
			return;
		}
		clusterControllable = false;
	}

	protected boolean isClusterControllable() {
		return clusterControllable;
	}

	public void appendChild(AbstractHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Any non-null value under HANDLE_FINISHED counts as finished; setHandleFinished stores the
	 * string "true".
	 */
	public boolean handleFinished(HttpServletRequest request) {
		String object = (String) request.getAttribute(AbstractHandler.HANDLE_FINISHED);
		if (object != null) {
			return true;
		}

		return false;
	}

	public void setHandleFinished(HttpServletRequest request) {
		request.setAttribute(AbstractHandler.HANDLE_FINISHED, "true");
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	abstract public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

	/**
	 * Children and this handler share one request, so a child that calls setHandleFinished stops
	 * this handle and every later child. The after hooks still run in that case.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			invokeHigherPriorityHandlers(request, response);
			if (!handleFinished(request)) {
				this.handle(request, response);
			}
			invokeLowerPriorityHandlers(request, response);
		} catch (IOException ex) {
			// Client aborts are recognised by the suffix of the exception's class name, so no
			// container class is referenced. They are logged at debug level and swallowed, while
			// any other IOException is rethrown after the after hooks run.
			if (ex.getClass().getName().endsWith("ClientAbortException")) {
				logger.debug("Error for client abort request", ex);
			} else {
				throw ex;
			}
		} finally {
			// Runs even when a handler throws, so each child's after hook is reached on every
			// request.
			invokeAfterHandlers(request, response);
		}
	}

	protected void invokeLowerPriorityHandlers(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		invokeHandlers(handlers.getLowerPriorityHandlers(getPriority()), request, response);
	}

	protected void invokeHigherPriorityHandlers(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		invokeHandlers(handlers.getHigherPriorityHandlers(getPriority()), request, response);
	}

	/**
	 * The finished flag is checked before each child, so once any child sets it, the remaining
	 * children in the list are skipped.
	 */
	private void invokeHandlers(List<AbstractHandler> handlers, HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		for (AbstractHandler handler : handlers) {
			if (!handleFinished(request)) {
				handler.process(request, response);
			}
		}
	}

	/**
	 * Returns null when no value was stored under REQUEST_PATH.
	 */
	public static String getPathInfo(HttpServletRequest request) {
		return (String) request.getAttribute(AbstractHandler.REQUEST_PATH);
	}

	/**
	 * No-op hook that subclasses can override to take configuration updates.
	 */
	public void update(Map conf) {
	}

	/**
	 * Unlike invokeHandlers, this ignores the finished flag, so every child's after hook runs.
	 */
	private void invokeAfterHandlers(HttpServletRequest request, HttpServletResponse response) {
		// 需要把高号级的放在最后被调用
		for (AbstractHandler handler : handlers.getLowerPriorityHandlers(getPriority())) {
			handler.after(request, response);
		}
		for (AbstractHandler handler : handlers.getHigherPriorityHandlers(getPriority())) {
			handler.after(request, response);
		}
	}

	/**
	 * No-op by default; it is called after every request that passes through a parent handler,
	 * including failed and finished ones.
	 */
	public void after(HttpServletRequest request, HttpServletResponse response) {

	}

	public void destroy() {
		this.handlers.destroy();
	}

	public Handlers getHandlers() {
		return this.handlers;
	}

	/**
	 * Re-decodes text whose UTF-8 bytes were read as ISO-8859-1 characters. For example, the two
	 * characters "Ã©" (bytes C3 A9) become "é". If an encoding exception occurs, the input is
	 * returned unchanged.
	 */
	protected String getDecodedString(String str) {
		if (str == null) {
			return null;
		}
		String decodedStr = null;
		try {
			decodedStr = new String(str.getBytes("iso8859-1"), "utf-8");
		} catch (Exception e) {
			decodedStr = str;
		}
		return decodedStr;
	}

	protected ServletConfig getServletConfig(FilterConfig fConfig) {
		return new InnerServletConfig(fConfig);
	}

	/**
	 * Adapts a FilterConfig to the ServletConfig interface so servlet-style components can be
	 * initialised inside a filter. The filter name is reported as the servlet name, and init
	 * parameters and the context come straight from the filter.
	 */
	private static class InnerServletConfig implements ServletConfig {

		private FilterConfig filterConfig;

		InnerServletConfig(FilterConfig config) {
			this.filterConfig = config;
		}

		@Override
		public String getInitParameter(String name) {
			return filterConfig.getInitParameter(name);
		}

		@Override
		public Enumeration getInitParameterNames() {
			return filterConfig.getInitParameterNames();
		}

		@Override
		public ServletContext getServletContext() {
			return filterConfig.getServletContext();
		}

		@Override
		public String getServletName() {
			return filterConfig.getFilterName();
		}

	}

	/**
	 * Returns null while no server has been set.
	 */
	protected WebappHostInfo getWebAppHostInfo() {
		Server iserver = this.getServer();
		if (iserver != null) {
			return iserver.getWebAppHostInfo();
		}
		return null;
	}

	/**
	 * The attribute is compared by identity with Boolean.TRUE, so only that instance counts
	 * (autoboxed true gives it); a string "true" or a separately constructed Boolean does not.
	 */
	protected boolean isApplyOnlineLicenseRequest(HttpServletRequest request) {
		Object applyOnlineLicenseRequest = request.getAttribute(AbstractHandler.IEXPRESS_REQUEST_ONLINELICENSE_SIGN);

		if (applyOnlineLicenseRequest == Boolean.TRUE) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same identity test against Boolean.TRUE, but for the SETUP_ADMIN_REQUEST_SIGN
	 * attribute.
	 */
	protected boolean isSetupAdminRequestOrNot(HttpServletRequest request) {
		Object applyOnlineLicenseRequest = request.getAttribute(AbstractHandler.SETUP_ADMIN_REQUEST_SIGN);

		if (applyOnlineLicenseRequest == Boolean.TRUE) {
			return true;
		}
		return false;
	}

	/**
	 * A request marked (attribute SETUP_LICENSE_REQUEST_SIGN set to Boolean.TRUE) as a step of the
	 * licence setup.
	 */
	protected boolean isSetupLicenseRequestOrNot(HttpServletRequest request) {
		return request.getAttribute(AbstractHandler.SETUP_LICENSE_REQUEST_SIGN) == Boolean.TRUE;
	}

	/**
	 * A request marked (attribute ENVCHECK_ERROR_REQUEST_SIGN set to Boolean.TRUE) as one that
	 * reports a failed environment check.
	 */
	protected boolean isEnvCheckErrRequestOrNot(HttpServletRequest request) {
		return request.getAttribute(AbstractHandler.ENVCHECK_ERROR_REQUEST_SIGN) == Boolean.TRUE;
	}

	/**
	 * Returns the inverse of the cluster-controllable flag, so it returns true until
	 * initClusterControllableEvn enables that flag.
	 */
	protected boolean isAdminSecurityEnabledOrNot() {
		if (clusterControllable) {
			return false;
		}
		return true;
	}

}
