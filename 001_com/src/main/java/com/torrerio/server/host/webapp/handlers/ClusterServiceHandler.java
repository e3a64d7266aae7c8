/*
 * Gates the cluster REST interface and the cluster-mode service listings behind a cluster that is
 * started and stopped at runtime. init saves the servlet config, creates the services container,
 * registers a DefaultClusterServiceManager with the server configuration and prepares the cluster
 * helper. startCluster and stopCluster, guarded by one lock, create and tear down the cluster,
 * jersey and services servlets, which share one interface context. handle forwards /cluster paths
 * to those servlets only while the cluster is started and licensed. For root requests with
 * clusterMode=true it fills a container and passes a rewritten request to the services servlet.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.cluster.ClusteredServicesContainer;
import com.torrerio.services.cluster.ListenerInfoRepository;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.resource.ClusterRESTResource;
import com.torrerio.services.cluster.rest.ClusterJaxrsServletForJersey;
import com.torrerio.services.cluster.rest.ClusterServicesJaxrsServlet;
import com.torrerio.services.cluster.rest.ClusterServlet;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ClusterServiceHandler extends AbstractHandler {
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.cluster.rest");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(ClusterServiceHandler.class);

    /**
     * Kept from init because startCluster later initializes its servlets with it.
     */
    private ServletConfig servletConfig = null;
	/**
	 * Volatile because handle reads this field and clusterStarted without the lock that
	 * startCluster and stopCluster hold while writing them.
	 */
	private volatile ClusterServlet clusterServlet = null;
	private ClusterJaxrsServletForJersey jerseyServlet = null;
	private ClusterServicesJaxrsServlet servicesServlet = null;
	/**
	 * container holds cluster-wide service infos for inuse mode; localContainer holds this
	 * server's filtered infos for local mode.
	 */
	private ClusteredServicesContainer container;
	private ClusteredServicesContainer localContainer;
	private DefaultServerClusterHelper clusterHelper = new DefaultServerClusterHelper();
	private ClusterClientUtils clientUtils = new ClusterClientUtils();
	private boolean licensed = false;
	private boolean licenseChecked = false;
	private volatile boolean clusterStarted = false;
	private ReentrantLock lock = new ReentrantLock();

    public ClusterServiceHandler(List<AbstractHandler> descendants) {
		super(descendants);
	}
	
	public ClusterServiceHandler() {
		super();
	}

	@Override
	public void init(FilterConfig filterConfig) {
        this.servletConfig = getServletConfig(filterConfig);
        
		// Created before the configuration check, so getContainer is non-null even when init
		// returns early.
		container = new ClusteredServicesContainer();
		
		Object obj = filterConfig.getServletContext().getAttribute("com.torrerio.server.ServerConfiguration");
		// A missing or differently typed ServerConfiguration ends init here, leaving the helper
		// unprepared and localContainer null.
		if(!(obj instanceof ServerConfiguration)) {
			logger.debug("No ServerConfiguration found in servlet context");
			return;
		}
		
		ServerConfiguration config = (ServerConfiguration) obj;
		DefaultClusterServiceManager manager = new DefaultClusterServiceManager(this);
		// The current configuration is applied to the manager once before it is registered, so the
		// manager starts from the present state and then receives later changes as a listener.
		manager.onGlobalPropertyUpdated(config, null);
		config.setClusterServiceManager(manager);
        config.addListener(manager);

		clusterHelper.prepareFromIndexClusterService(getServer().getConfig().getClusterSetting());
		localContainer = new ClusteredServicesContainer();
	}
	
	@Override
	public void destroy() {
		// Each servlet is destroyed in its own try block, so one failure does not stop the others.
		// The monitor factory is destroyed only together with the cluster servlet.
		if(clusterServlet != null) {
	        try {
	        	clusterServlet.destroy();
	        	MonitorFactory.getInstance().destroy();
	        } catch (Exception e) {
                logger.debug(e.getMessage(), e.getCause());
	        }
		}
		
		if (jerseyServlet != null) {
            try {
				jerseyServlet.destroy();
			} catch (Exception e) {
                logger.debug(e.getMessage(), e.getCause());
			}
		}
		
		if (servicesServlet != null) {
			try {
				servicesServlet.destroy();
			} catch (Exception e) {
                logger.debug(e.getMessage(), e.getCause());
			}
		}
	}
	
	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
        StringBuffer servletPathBuffer = new StringBuffer();
        servletPathBuffer.append(baseUri);
        servletPathBuffer.append("/");
        servletPathBuffer.append("cluster");
		String servletPath = servletPathBuffer.toString();
		
		String path = getPathInfo(request);
		// Paths starting with "/." or "." get no segments, as do "/" and "//", which split into an
		// empty array. An empty path splits into one empty segment and is caught by isEmpty below.
		String[] urlSegments = path.startsWith("/.") || path.startsWith(".") ? new String[0] : path.split("/");
		
		// The regex covers the whole path, so "/cluster", "/cluster/status" and also "/clusters"
		// enter this branch.
		if(path.matches("/cluster.*")) {
			// Until the cluster is started and the license allows it, every /cluster request
			// receives a 404 with the unavailable message.
			if (clusterStarted && checkLicense()) {
				WebAppRequestDispatcher dispatcher;
				// Status and agent worker requests go to jerseyServlet; everything else goes to
				// clusterServlet.
				if (isStatusRequest(request)) {
					dispatcher = new WebAppRequestDispatcher(servletPath, jerseyServlet);
				} else {
					dispatcher = new WebAppRequestDispatcher(servletPath, clusterServlet);
				}
				dispatcher.forward(request, response);
                setHandleFinished(request);
			} else {
				response.setStatus(404);
				response.setCharacterEncoding("utf-8");
				PrintWriter out = response.getWriter();
				out.write(resourceManager.getMessage(ClusterRESTResource.ClusterServiceUnavailable.name()));
				out.close();
                setHandleFinished(request);
			}
		} else if (urlSegments.length == 0 || StringUtils.isEmpty(path)) {
			String suffix = getPathSuffix(request.getRequestURI());
			String clusterMode = request.getParameter("clusterMode");
			if("true".equalsIgnoreCase(clusterMode)) {
				// clusterService=inuse selects the cluster-wide listing; any other value, or none,
				// selects the local one.
				final boolean mode = "inuse".equalsIgnoreCase(request.getParameter("clusterService"));
				final String memberId = request.getParameter("memberId");
				final String baseUri2 = baseUri;
				
				// The wrapper reports the base URI as the servlet path and a synthetic URI that
				// encodes mode, member and suffix, and this is what the services servlet receives.
				HttpServletRequestWrapper wrappedRequest = new HttpServletRequestWrapper(request){
					@Override
					public String getServletPath(){
						return baseUri2;
					}
					
					@Override
					public String getRequestURI() {
						// Example: context "/app", base "/iserver", inuse, memberId "m1" and
						// suffix ".json" give "/app/iserver/clustermode/inuse/m1.json". A memberId
						// of null or "all" drops the member part.
						return getContextPath() + getServletPath() + "/clustermode/" + (mode ? "inuse" : "local") + ((memberId == null || "all".equals(memberId)) ? "" : "/" + memberId) + suffix;
					}
				};
				
				if(mode) {
					// Without a cluster client, the container is given an empty list instead of
					// the helper's service infos.
					if(clusterHelper.getClusterClient() != null) {
						container.availableServicesChanged(null, clusterHelper.getClusterServiceInfos());
					} else {
						container.availableServicesChanged(null, new ArrayList<>());
					}
					 request.setAttribute("com.torrerio.server.host.webapp.clusteredservicecontainer", container);
					
				} else {
					List serviceInfos = MonitorFactory.getInstance().getServiceInfos();
					List controversialInfos = MonitorFactory.getInstance().getControversialInfos();
					// Local mode takes the monitor's service infos and controversial infos and
					// filters them with this server's sign before storing them in localContainer.
					List filtered = clientUtils.filterServiceInfos(serviceInfos, controversialInfos, Tool.getServerSign(), null);
					localContainer.availableServicesChanged("local", filtered);
					
					request.setAttribute("com.torrerio.server.host.webapp.clusteredservicecontainer", localContainer);
				}
				
				// servicesServlet is only created by startCluster or the setter; before that this
				// branch replies 404 with a message.
				ClusterServicesJaxrsServlet servlet = servicesServlet;
				if (servlet == null) {
					response.setStatus(404);
					response.setCharacterEncoding("utf-8");
					PrintWriter out = response.getWriter();
					out.write(resourceManager.getMessage(ClusterRESTResource.ClusterServiceUnavailable.name()));
					out.close();
				} else {
					servlet.service(wrappedRequest, response);
				}
                // The request is marked finished whether the services servlet ran or the 404 was
                // written.
                setHandleFinished(request);
			}
		}
	}
	
	void setServicesServlet(ClusterServicesJaxrsServlet servicesServlet) {
		this.servicesServlet = servicesServlet;
	}
	
	@Override
	public void update(Map params) {
		clusterHelper.prepareFromIndexClusterService(getServer().getConfig().getClusterSetting());
		localContainer = new ClusteredServicesContainer();
	}

	private boolean isStatusRequest(HttpServletRequest request) {
        // Cuts the path at its first dot, so "/cluster/status.json" becomes "/cluster/status" and
        // matches; "/cluster/agent/workers.xml" matches too.
        String pathInfo = (String) request.getAttribute("com.torrerio.server.host.webapp.request.path");
		int index = pathInfo.indexOf('.');
		if(index != -1) {
			pathInfo = pathInfo.substring(0, index);
		}
		
		return pathInfo.endsWith("status") || pathInfo.endsWith("agent/workers");
	}

	private boolean checkLicense() {
		// A positive result is cached for good, while a negative one is rechecked on every call,
		// so a license that becomes valid later is picked up.
		if(!licenseChecked || !licensed) {
			licenseChecked = true;
			licensed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE) || LicenseChecker.isAllowed(LicenseType.PROFESSIONAL);
		}
		
		return licensed;
	}
	
	private String getPathSuffix(String encodedUri) {
		// Takes the extension from the last path segment: "/a/iserver/services.json" gives
		// ".json", while "/a.b/c" gives "" because the search starts at the last slash.
		int index = encodedUri.lastIndexOf('/');
		index = encodedUri.indexOf('.', index);
		if(index == -1)
			return "";
		
		return encodedUri.substring(index);
	}

    /**
     * Idempotent under the lock: a second call while the cluster is started returns at once.
     */
    void startCluster(ClusterServiceConfig clusterServiceConfig) {
        lock.lock();

        try {
            if (clusterStarted) {
                return;
            }

            // All three servlets are initialized with the config saved by init, so init must have
            // run first.
            clusterServlet = new ClusterServlet();
            clusterServlet.init(servletConfig);
            jerseyServlet = new ClusterJaxrsServletForJersey();
            jerseyServlet.init(servletConfig);
            servicesServlet = new ClusterServicesJaxrsServlet();
            servicesServlet.init(servletConfig);

            InterfaceSetting interfaceSetting = new InterfaceSetting();
            interfaceSetting.config = clusterServiceConfig;
            Cluster cluster = createCluster(clusterServiceConfig, servletConfig.getServletContext());
            // One context, holding the cluster as its only component together with the given
            // config, is shared by all three servlets.
            SimpleInterfaceContext interfaceContext = new SimpleInterfaceContext(interfaceSetting, cluster);
            clusterServlet.setInterfaceContext(interfaceContext);
            jerseyServlet.setInterfaceContext(interfaceContext);
            servicesServlet.setInterfaceContext(interfaceContext);

            // Set last, so handle forwards only after every servlet is initialized and wired. A
            // ServletException leaves the flag false and is logged.
            clusterStarted = true;
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    boolean isStarted() {
        return clusterStarted;
    }

    private static class SimpleInterfaceContext implements InterfaceContext {
        private final InterfaceSetting setting;
        private final List<Object> components;

        public SimpleInterfaceContext(InterfaceSetting setting, Object... components) {
            this.setting = setting;
            this.components = Arrays.asList(components);
        }

        @Override
        public <T> List<T> getComponents(Class<T> clz) {
            if (clz == null) {
                throw new IllegalArgumentException("clz");
            }
            List<T> list = new ArrayList<T>();
            if (components == null) {
                return list;
            }

            for (Object component : components) {
                if (component != null && clz.isAssignableFrom(component.getClass())) {
                    list.add(clz.cast(component));
                }
            }

            return list;
        }

        @Override
        public <T> T getConfig(Class<T> clz) {
            if (clz == null) {
                throw new IllegalArgumentException("clz");
            }
            if (setting == null || setting.config == null) {
                return null;
            }
            return clz.cast(this.setting.config);
        }
    }

    private Cluster createCluster(ClusterServiceConfig clusterServiceConfig, ServletContext servletContext) {
        Cluster cluster = new Cluster();

        // 集群节点信息保存在配置目录下的 ClusterInfo.xml 中
        String lirPath = Tool.getConfigPath(servletContext) + File.separator + "ClusterInfo.xml";
        ListenerInfoRepository lir = new ListenerInfoRepository(lirPath);
        cluster.setListenerInfoRepository(lir);
        // The config is attached only when it names a balancer; otherwise the cluster keeps only
        // the listener repository.
        if (clusterServiceConfig != null && clusterServiceConfig.balancer != null) {
            cluster.setClusterServiceConfig(clusterServiceConfig);
        }

        return cluster;
    }

    void stopCluster() {
        lock.lock();

        try {
            if (!clusterStarted) {
                return;
            }

            // Cleared before the servlet is destroyed, so /cluster requests stop being forwarded;
            // only the cluster servlet is destroyed here.
            clusterStarted = false;

            clusterServlet.destroy();
            clusterServlet = null;
        } finally {
            lock.unlock();
        }
    }

	ClusteredServicesContainer getContainer() {
		return container;
	}

	void setContainer(ClusteredServicesContainer container) {
		this.container = container;
	}

	ClusteredServicesContainer getLocalContainer() {
		return localContainer;
	}

	void setLocalContainer(ClusteredServicesContainer localContainer) {
		this.localContainer = localContainer;
	}

	DefaultServerClusterHelper getClusterHelper() {
		return clusterHelper;
	}

	void setClusterHelper(DefaultServerClusterHelper clusterHelper) {
		this.clusterHelper = clusterHelper;
	}
}
