/*
 * Builds a tile master, publishes it through a Jersey servlet under "/tilemaster", and keeps the
 * master's set of tile workers in step with the local and cluster workers. init records the host
 * settings, then calls assembleTileMaster, then assembleTileService, then startWorkersMonitor; the
 * service registers the master that assembleTileMaster stored, and the master address is built
 * from the port and protocol set just before. handle forwards only "/tilemaster" requests to that
 * servlet. A timer task rebuilds the worker list every two seconds from the cluster monitor and
 * the local workers container, adding and removing workers on the master. destroy disposes the
 * master and servlet and cancels the timer.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.server.master.ProxyWorkspaceInfoGetter;
import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.server.api.DataDeploy;
import com.torrerio.services.cluster.api.Deployable;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.JobDataDeploy;
import com.torrerio.services.components.JobDataExporter;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.TileMasterConfig;
import com.torrerio.services.components.TileWorker;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.server.commontypes.MultiWorkerMember;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.impl.DefaultFileWorkspaceDeployStateManager;
import com.torrerio.services.components.impl.DefaultJobDataDeploy;
import com.torrerio.services.components.impl.DefaultJobInfoPREProcessor;
import com.torrerio.services.components.impl.DefaultJobRunnerFactory;
import com.torrerio.services.components.impl.DefaultTileMaster;
import com.torrerio.services.components.impl.DefaultTileWorker;
import com.torrerio.services.components.impl.JobDataExporterImpl;
import com.torrerio.services.components.impl.TileWorkerClientFactory;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.rest.resources.impl.TileMasterRootResource;
import com.torrerio.services.tilemaster.TileMasterApplication;
import com.torrerio.services.util.IPV6Tool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;


public class TileMasterServiceHandler extends AbstractHandler {

	/**
	 * Path prefix that handle matches and that getMasterAddress and toTileMasterAddress append to
	 * a base address.
	 */
	static protected final String TILEMASTER_SERVICE_URIBASE = "/tilemaster";

	/**
	 * Suffix that getWorkerAddressFromServiceAddress appends after the first path segment of a
	 * worker's base URL.
	 */
	static protected final String TILEWORKER_SERVICE_URIBASE = "/tileworker/domainComponents/DefaultTileWorker";

	/**
	 * Used when no host info is available and by getIserverRootUri whenever the port is zero or
	 * negative.
	 */
	static protected final int DEFAULT_PORT             = 8090;
	static protected final String DEFAULT_PROTOCOL         = "http";
	/**
	 * Key under which createDefaultTileMaster puts the server into the master's RestContext.
	 */
	static protected final String SERVER_IMPL              = "com.torrerio.server.serverimpl";

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");

	private static LocLogger localLogger= LogUtil.getLocLogger(TileMasterServiceHandler.class,resourceManager);
	/**
	 * Workers last accepted by the tile master; the timer task diffs the realtime list against it
	 * and rewrites it after each run.
	 */
	private List<TileWorkerInfo> tileWorkerInfos = new CopyOnWriteArrayList<TileWorkerInfo>();


	/**
	 * Stays null until assembleTileService runs; handle forwards to it.
	 */
	private JaxrsServletForJersey tileMasterServlet = null;

	private TileMaster tileMaster;

	private String contextPath;
	private String uriBase;
	private int port;
	private String protocol;

	private WorkersInfoContainer workersInfoContainer;
	/**
	 * Copied from the master config; while false, getLocalWorkerInfos returns an empty list.
	 */
	private boolean useLocalWorker;
	private String serverId;
	private ServletContext servletContext;

	private MapComponentHelper mapComponentHelper;
	private TileMasterConfig tileMasterConfig;
	private Timer monitorTimer;
	private Monitor clusterMonitor;
	/**
	 * Injected local worker; when null, getTileWorker asks the bean factory instead.
	 */
	private TileWorker tileWorker;
	/**
	 * Injected master; when null, createDefaultTileMaster asks the bean factory instead.
	 */
	private DefaultTileMaster defaultTileMaster;

	private BeanFactory beanFactory;

	private ProxyWorkspaceInfoGetter workspaceInfoGetter;

	/**
	 * Shared by the worker client factory and the root REST resource, so both use one exporter.
	 */
	private JobDataExporter jobDataExporter = new JobDataExporterImpl();

	void setWorkersInfoContainer(WorkersInfoContainer workersInfoContainer) {
		this.workersInfoContainer = workersInfoContainer;
	}

	/**
	 * The servlet context attribute "com.torrerio.server.id" must be set, otherwise toString
	 * throws NullPointerException. Without host info, uriBase stays null, the port is DEFAULT_PORT
	 * and the protocol is "http".
	 */
	public void init(FilterConfig filterConfig) {
		this.contextPath = filterConfig.getServletContext().getContextPath();
		WebappHostInfo webAppHostInfo = getWebAppHostInfo();
		if (webAppHostInfo != null){
			this.uriBase = webAppHostInfo.uriBase;
		}
		setServerId(filterConfig.getServletContext().getAttribute("com.torrerio.server.id").toString());
		setPort(webAppHostInfo != null ? webAppHostInfo.port : DEFAULT_PORT);
		this.protocol = webAppHostInfo != null ? webAppHostInfo.protocolScheme : DEFAULT_PROTOCOL;
		this.servletContext = filterConfig.getServletContext();
		this.workersInfoContainer = getServer() == null ? null : getServer().getWorkersInfoContainer();
		this.workspaceInfoGetter = getInnerBean(ProxyWorkspaceInfoGetter.class);

		// The port and protocol must be set before this call, because assembleTileMaster writes
		// the master address into the config from them.
		assembleTileMaster();
		assembleTileService(filterConfig);

		// The timer starts last so its first run finds a master; the task returns early while
		// getTileMaster is null.
		startWorkersMonitor();
	}

	public void handle(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String pathInfo = getPathInfo(req);
		String handlerInfo = (String) req.getAttribute("com.torrerio.server.host.webapp.baseuri");
		String forwardPath = null;
		if(pathInfo.startsWith(TILEMASTER_SERVICE_URIBASE)) {
			forwardPath = handlerInfo + TILEMASTER_SERVICE_URIBASE + "/*";
			WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(forwardPath, tileMasterServlet);
			dispatcher.forward(req, resp);
			setHandleFinished(req);
		}
	}

	/**
	 * Returns without calling super when neither the port nor the protocol key is present. A port
	 * of "8091" with no protocol gives updatePort 8091 and keeps the current protocol. A
	 * non-numeric port throws NumberFormatException. While no master exists, only super.update
	 * runs and the fields keep their values.
	 */
	@Override
	public void update(Map properties) {
		String newPort = (String) properties.get("com.torrerio.server.host.webapp.port");
		String newProtocol = (String) properties.get("com.torrerio.server.host.webapp.protocol");
		boolean containProperty = newPort != null;
		boolean containPropertyProtocol = !StringUtils.isEmpty(newProtocol);
		if(!containProperty && !containPropertyProtocol) {
			return;
		}
		int updatePort = containProperty? Integer.valueOf(newPort) : port;
		String updateProtocol = containPropertyProtocol ? newProtocol : protocol;
		if (getTileMaster() == null) {
			super.update(properties);
			return;
		}
		if (updatePort != getPort() || !updateProtocol.equals(getProtocol())) {
			port = updatePort;
			protocol = updateProtocol;
		}
		super.update(properties);
	}

	/**
	 * Removes each listed worker from the given master by its id.
	 */
	protected void removeTileWorkers(TileMaster now, List<TileWorkerInfo> nows) {
		for (TileWorkerInfo tileWorkerInfo : nows) {
			now.removeTileWorker(tileWorkerInfo.id);
		}
	}

	/**
	 * Stops the master first, then the servlet that serves it, then the monitor timer, so no later
	 * timer run reaches a disposed master through a live schedule.
	 */
	@Override
	public void destroy() {
		if (tileMaster != null) {
			tileMaster.dispose();
		}
		if (tileMasterServlet != null) {
			tileMasterServlet.destroy();
		}
		if (monitorTimer != null) {
			monitorTimer.cancel();
		}
		super.destroy();
	}


	/**
	 * Fills any null implementation class name in the config with a default, which changes the
	 * config object itself, including one injected through setTileMasterConfig. The master
	 * receives a worker client factory wired to the local worker, the shared exporter and the
	 * workspace info getter. It also receives a component context holding the config and a deploy
	 * wrapper whose state files live under the config path plus "/config".
	 */
	protected void assembleTileMaster() {
		// Seeds the known-worker list with a snapshot of the cluster workers only.
		this.tileWorkerInfos = getTileWorkerInfosFromCluster();
		TileMasterConfig masterConfig = getMasterConfig();
		if (masterConfig.jobInfoPREProcessorImpl == null) {
			masterConfig.jobInfoPREProcessorImpl = DefaultJobInfoPREProcessor.class.getCanonicalName();
		}
		if (masterConfig.jobRunnerFactoryImpl == null) {
			masterConfig.jobRunnerFactoryImpl = DefaultJobRunnerFactory.class.getCanonicalName();
		}
		if (masterConfig.WorkerClientFactoryImpl == null) {
			masterConfig.WorkerClientFactoryImpl = TileWorkerClientFactory.class.getCanonicalName();
		}

		this.useLocalWorker = masterConfig.isUseLocalWorker;
		TileWorker tileWorker;
		DefaultTileMaster tileMaster = createDefaultTileMaster();
		tileWorker = getTileWorker();
		TileWorkerClientFactory tileWorkerClientFactory = new TileWorkerClientFactory();
		tileWorkerClientFactory.setTileWorker(tileWorker);
		tileWorkerClientFactory.setJobDataExporter(jobDataExporter);
		tileWorkerClientFactory.setWorkspaceInfoTool(this.workspaceInfoGetter);
		tileMaster.setTileWorkerClientFactory(tileWorkerClientFactory);

		masterConfig.masterAddress = getMasterAddress(getProtocol(),getPort());
		// May be null when there is no current server or it is not Deployable; the wrapper
		// receives it as is.
		DataDeploy deploy = getDataDeploy();
		DefaultJobDataDeploy providerDeploy = new DefaultJobDataDeploy(deploy);
		DefaultFileWorkspaceDeployStateManager stateManager = new DefaultFileWorkspaceDeployStateManager(Tool.getConfigPath() + "/config");
		providerDeploy.setDataDeployStateManager(stateManager);
		tileMaster.setComponentContext(new MasterComponentContext(masterConfig, providerDeploy));
		setTileMaster(tileMaster);

	}

	/**
	 * Returns the current server's deploy only when that server implements Deployable, otherwise
	 * null.
	 */
	private DataDeploy getDataDeploy() {
		DataDeploy deploy = null;
		Server server = ServerContainer.getCurrent();
		if (server == null) {
			return null;
		}
		if (server instanceof Deployable) {
			deploy = ((Deployable) server).getDeploy();
		}
		return deploy;
	}


	/**
	 * Prefers the worker given to setLocalTileWorker; otherwise fetches bean "tileWorker" as
	 * DefaultTileWorker, so the bean factory must be set.
	 */
	private TileWorker getTileWorker() {
		TileWorker tileWorker;
		if (this.tileWorker != null) {
			tileWorker = this.tileWorker;
		} else {
			tileWorker = (TileWorker) this.beanFactory.getBean("tileWorker", DefaultTileWorker.class);
		}
		return tileWorker;
	}

	public void setLocalTileWorker(TileWorker tileWorker) {
		this.tileWorker = tileWorker;
	}

	/**
	 * Local workers come first, then cluster workers; duplicates are not removed.
	 */
	public List<TileWorkerInfo> getTileWorkerInfosRealtime() {
		List<TileWorkerInfo> allWorkers = new ArrayList<TileWorkerInfo>();
		allWorkers.addAll(getLocalWorkerInfos());
		allWorkers.addAll(getTileWorkerInfosFromCluster());

		return allWorkers;
	}

	/**
	 * Skips members that are offline, unreachable, not tile workers, this server itself, or not
	 * authorized by the monitor. A MultiWorkerMember supplies its own worker list, and a null list
	 * skips the member. Any other member yields one worker built from its id, ip, port and
	 * uriRoot. Only entries with a non-null address are kept.
	 */
	protected List<TileWorkerInfo> getTileWorkerInfosFromCluster() {
		List<Member> members = getClusterMembers();
		List<TileWorkerInfo> result = new ArrayList<TileWorkerInfo>();
		for (Member member : members) {
			if (member.isOffLine || !member.isConnectable
					|| !member.isTileWorker || getServerId().equals(member.id)) {
				continue;
			}
			if (!getClusterMonitor().isAuthorized(member)) {
				continue;
			}

			List<WorkerInfo> workers = null;
			if (member instanceof MultiWorkerMember) {
				workers = ((MultiWorkerMember) member).workers;
			} else {
				workers = new ArrayList<WorkerInfo>();
				workers.add(new WorkerInfo(member.id, member.ip, member.port,
						member.uriRoot));
			}
			if (workers == null) {
				continue;
			}
			for (WorkerInfo workerInfo : workers) {
				TileWorkerInfo tileWorkerInfo = createTileWorkerInfo(member, workerInfo);
				if (tileWorkerInfo != null && tileWorkerInfo.address != null) {
					result.add(tileWorkerInfo);
				}
			}
		}
		return result;
	}

	/**
	 * Uses the member's control token when the member is controllable, else its service token. The
	 * address comes from the worker's base URL when that is not blank. Otherwise it comes from the
	 * first service that has an address. Returns null when the member has no services, and returns
	 * an entry with a null address when no service has one; the caller drops both.
	 */
	private TileWorkerInfo createTileWorkerInfo(Member member, WorkerInfo workerInfo) {
		TileWorkerInfo workInfo = new TileWorkerInfo();
		workInfo.hostName = member.hostName;
		workInfo.controllable = member.isControllable;
		if (member.isControllable) {
			workInfo.token = member.controlToken;
		} else {
			workInfo.token = member.serviceToken;
		}
		workInfo.masterAddress = toTileMasterAddress(member.reportingAddress);

		workInfo.ip = workerInfo.getIp();
		workInfo.port = workerInfo.getPort();
		workInfo.id = workerInfo.getId();
		workInfo.name = getWorkerName(workInfo.hostName, workInfo.port);
		if (!StringUtils.isBlank(workerInfo.getBaseURL())) {
			workInfo.address = getWorkerAddressFromServiceAddress(workerInfo
					.getBaseURL());
			return workInfo;
		}
		ServiceInfo[] services = member.services;
		if (services == null) {
			localLogger.debug("there are no services at the cluster member " + member.id
					+ " ,so the member can not be a tileworker ");
			return null;
		}
		for (ServiceInfo serviceInfo : services) {
			if (serviceInfo != null && serviceInfo.address != null) {
				workInfo.address = getWorkerAddressFromServiceAddress(serviceInfo.address);
				break;
			}
		}

		return workInfo;
	}

	private String toTileMasterAddress(String clusterAddress) {
		String prefix = clusterAddress.substring(0,clusterAddress.lastIndexOf("/cluster"));
		return prefix + TILEMASTER_SERVICE_URIBASE;
	}

	/**
	 * Component context handed to the master; it serves only the master config and the single job
	 * data deploy.
	 */
	static class MasterComponentContext implements ComponentContext {
		private TileMasterConfig config;
		private JobDataDeploy jobDataDeploy;

		public MasterComponentContext(TileMasterConfig config, JobDataDeploy jobDataDeploy) {
			this.config = config;
			this.jobDataDeploy = jobDataDeploy;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T getConfig(Class<T> clazz) {

			// True when clazz is TileMasterConfig or a subclass of it; every other type gets null.
			if (TileMasterConfig.class.isAssignableFrom(clazz)) {
				return (T) this.config;
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> List<T> getProviders(Class<T> clazz) {
			// JobDataDeploy and its subtypes get a one-element list; any other type gets an empty
			// list.
			if (JobDataDeploy.class.isAssignableFrom(clazz)) {
				return (List<T>) Arrays.asList(jobDataDeploy);
			} else {
				return ListUtils.EMPTY_LIST;
			}
		}

		/**
		 * Ignores the selectors and returns the first provider. Only JobDataDeploy types yield
		 * one; other types reach get(0) on an empty list, which throws IndexOutOfBoundsException.
		 */
		@Override
		public <T> T getProvider(Class<T> clazz, List<ProviderSelector> selectors) {
			List<T> providers = getProviders(clazz);
			return providers == null ? null : providers.get(0);
		}

		public String getProperty(String key) {
			return null;
		}

	}

	/**
	 * Sets the root resource through a static setter on TileMasterApplication, so it is shared by
	 * every user of that class. It also puts the master and helper into the servlet context for
	 * other code to find. On ServletException the failure is only logged, and the servlet is still
	 * stored and used by handle.
	 */
	protected void assembleTileService(FilterConfig filterConfig) {
		JaxrsServletForJersey tileService = new JaxrsServletForJersey();
		try {
			tileService.init(getServletConfig(filterConfig));
			TileMaster master = getTileMaster();
			this.mapComponentHelper = createMapComponentHelper();
			List<Object> singletons = new ArrayList<Object>();
			singletons.add(master);
			singletons.add(this.mapComponentHelper);
			DefaultInterfaceContext context = new DefaultInterfaceContext(null, singletons);
			TileMasterApplication.setSingletons(new TileMasterRootResource(this.jobDataExporter));
			tileService.setJaxrsApplicationClass(TileMasterApplication.class);
			tileService.setInterfaceContext(context);

			ServletContext servletContext = filterConfig.getServletContext();
			HandlerTools.installMapComponentHelperToServletContext(this.mapComponentHelper, servletContext);
			HandlerTools.installTileMasterToServletContext(master, servletContext);

		} catch (ServletException e) {
			localLogger.warn(resourceManager.getMessage("TileMasterServiceHandler.assembleTileService.fail"),e);
		}
		setTileMasterServlet(tileService);
	}

	protected MapComponentHelper getMapComponentHelper() {
		return mapComponentHelper;
	}

	protected MapComponentHelper createMapComponentHelper() {
		return new MapComponentHelper();
	}

	/**
	 * An injected config always wins. Otherwise config/iserver-tilemaster-config.xml under the
	 * config path is parsed. A missing file, a parse failure, a RuntimeException or a result of
	 * the wrong type all fall back to a new default config. Nothing is cached, so each call
	 * reparses the file.
	 */
	protected TileMasterConfig getMasterConfig() {
		if (tileMasterConfig != null) {
			return tileMasterConfig;
		}
		File file = new File(new File(Tool.getConfigPath(this.servletContext)),
				"config/iserver-tilemaster-config.xml");
		if (file.exists()) {
			Document doc = XMLTool.parse(file);
			if (doc != null) {
				try {
					Object masterConfig = XMLTransformUtils.fromNode(doc,
							new String[]{"TileMasterConfig"},
							new Class[]{TileMasterConfig.class});
					if (masterConfig instanceof TileMasterConfig) {
						return (TileMasterConfig) masterConfig;
					}
				} catch (RuntimeException e) {
					localLogger.debug(e.getMessage(), e);
				}
			}
		}
		return new TileMasterConfig();
	}

	public void setTileMasterConfig(TileMasterConfig tileMasterConfig) {
		this.tileMasterConfig = tileMasterConfig;
	}

	protected void startWorkersMonitor() {
		Timer timer = createMonitorTileWorkerTimer();
		// First run after 500 ms, then with a 2000 ms fixed delay between runs.
		timer.schedule(new TileWorkerServiceTasker(), 500l, 2000l);
		setMonitorTimer(timer);
	}

	protected Timer createMonitorTileWorkerTimer() {
		return new Timer("TileMasterServiceHandler-monitorTileWorker");
	}

	/**
	 * Periodically brings the tile master's workers in line with the workers currently available.
	 */
	class TileWorkerServiceTasker extends TimerTask {
		/**
		 * Workers are matched with TileWorkerInfo.equals. For example, if the current list is
		 * {A,B} and the realtime list is {B,C}, A gets workerQuit and C gets addTileWorker. If
		 * adding C fails, the stored list becomes {B}, so C is tried again on the next run.
		 * Catching every Exception matters, because an exception escaping a TimerTask ends the
		 * Timer thread and stops all later runs.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				List<TileWorkerInfo> nows = getTileWorkerInfosRealtime();
				List<TileWorkerInfo> currentTileWorkers = getTileWorkerInfos();
				List<TileWorkerInfo> addWorkers = new ArrayList<TileWorkerInfo>(nows);
				addWorkers.removeAll(currentTileWorkers);
				List<TileWorkerInfo> removeWorkers = new ArrayList<TileWorkerInfo>(currentTileWorkers);
				removeWorkers.removeAll(nows);
				TileMaster tileMaster = getTileMaster();
				if (tileMaster == null) {
					return;
				}
				// Departed workers quit before new ones are added.
				for (TileWorkerInfo removeWorker : removeWorkers) {
					tileMaster.workerQuit(removeWorker);
				}

				List<TileWorkerInfo> unconnected = new ArrayList<TileWorkerInfo>();
				for (TileWorkerInfo tileWorkerInfo : addWorkers) {
					boolean result = tileMaster.addTileWorker(tileWorkerInfo);
					if (!result) {
						unconnected.add(tileWorkerInfo);
					}
				}
				nows.removeAll(unconnected);
				setTileWorkerInfos(nows);
			} catch (Exception e) {
				logger.warn(resourceManager.getMessage("TileMasterServiceHandler.Exception"),e);
			}
		}
	}

	/**
	 * With a workers container, each worker gets an entry named host_port, carrying the master
	 * address and an address derived from its base URL. Without a container, a single entry marked
	 * local is built from this server's id, host, IP and port, and it has no address.
	 */
	protected List<TileWorkerInfo> getLocalWorkerInfos() {
		List<TileWorkerInfo> result = new ArrayList<TileWorkerInfo>();
		if (!isUseLocalWorker()) {
			return result;
		}
		if (this.workersInfoContainer != null) {
			for (WorkerInfo workerInfo : (List<WorkerInfo>) (List) this.workersInfoContainer.getWorkers()) {
				TileWorkerInfo tileWorkerInfo = new TileWorkerInfo();
				String hostName = Tool.getHostName();
				int workerPort = workerInfo.getPort();
				tileWorkerInfo.hostName = hostName;
				tileWorkerInfo.name = getWorkerName(hostName, workerPort);
				tileWorkerInfo.masterAddress = getMasterAddress(getProtocol(), this.port);
				tileWorkerInfo.address = getWorkerAddressFromServiceAddress(workerInfo.getBaseURL());
				tileWorkerInfo.ip = workerInfo.getIp();
				tileWorkerInfo.port = workerInfo.getPort();
				tileWorkerInfo.id = workerInfo.getId();
				result.add(tileWorkerInfo);
			}
		} else {
			TileWorkerInfo tileWorkerInfo = new TileWorkerInfo();
			tileWorkerInfo.hostName = Tool.getHostName();
			tileWorkerInfo.name = getWorkerName(tileWorkerInfo.hostName, this.port);
			tileWorkerInfo.ip = Tool.getLocalHostIP();
			tileWorkerInfo.id = getServerId();
			tileWorkerInfo.port = getPort();
			tileWorkerInfo.local = true;
			result.add(tileWorkerInfo);
		}
		return result;
	}

	/**
	 * Stops at the first worker the master refuses and returns false; workers added before it stay
	 * added.
	 */
	protected boolean addTileWorkers(TileMaster tileMaster, List<TileWorkerInfo> nows) {
		for (TileWorkerInfo tileWorkerInfo : nows) {
			boolean result = tileMaster.addTileWorker(tileWorkerInfo);
			if (!result) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For example, "node1" and 8090 give "node1_8090".
	 */
	protected String getWorkerName(String hostName, int port) {
		return hostName + '_' + port;
	}

	protected String getWorkerAddressFromServiceAddress(String baseURL) {
		URL url = null;
		try {
			url = new URL(baseURL);
		} catch (MalformedURLException e) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		result.append(url.getProtocol());
		result.append("://");
		result.append(url.getHost());
		// URL.getPort() returns -1 when the URL has no port, and the protocol's default port is
		// written in that case.
		if (url.getPort() > 0) {
			result.append(":" + url.getPort());
		} else if (url.getDefaultPort() > 0) {
			result.append(":" + url.getDefaultPort());
		} else {
			// Reached only when the protocol reports no default port.
			result.append(":80");
		}
		String path = url.getPath();
		// Strips the leading slashes so that the first split element is the first segment and not
		// an empty string.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		String[] parts = path.split("/");
		result.append("/" + parts[0]);
		result.append(TILEWORKER_SERVICE_URIBASE);

		return result.toString();
	}

	boolean isUseLocalWorker() {
		return this.useLocalWorker;
	}

	void setUseLocalWorker(boolean value) {
		this.useLocalWorker = value;
	}

	void setPort(int port) {
		this.port = port;
	}

	protected void setServerId(String serverId) {
		this.serverId = serverId;
	}

	protected void setTileMaster(TileMaster tileMaster) {
		this.tileMaster = tileMaster;
	}

	protected String getProtocol() {
		return this.protocol;
	}

	protected int getPort() {
		return this.port;
	}

	protected List<Member> getClusterMembers() {
		return getClusterMonitor().getMembers();
	}

	/**
	 * Falls back to MonitorFactory.getInstance on every call while no monitor has been injected.
	 */
	Monitor getClusterMonitor() {
		if (this.clusterMonitor != null) {
			return this.clusterMonitor;
		} else {
			return MonitorFactory.getInstance();
		}
	}
	public void setClusterMonitor(Monitor value) {
		this.clusterMonitor = value;
	}

	protected String getServerId() {
		return this.serverId;
	}

	protected TileMaster getTileMaster() {
		return this.tileMaster;
	}

	/**
	 * The RestContext carrying the server is set on an injected master too, not only on one from
	 * the bean factory.
	 */
	protected DefaultTileMaster createDefaultTileMaster() {
		DefaultTileMaster tileMaster = null;
		RestContext restContext = new RestContext();
		restContext.put(SERVER_IMPL, getServer());
		if (this.defaultTileMaster != null) {
			tileMaster = this.defaultTileMaster;
		} else {
			tileMaster = this.beanFactory.getBean("tileMaster", DefaultTileMaster.class);
		}
		tileMaster.setRestContext(restContext);
		return tileMaster;
	}

	public void setDefaultTileMaster(DefaultTileMaster tileMaster) {
		this.defaultTileMaster = tileMaster;
	}

	/**
	 * Keeps its own reference because getTileWorker and createDefaultTileMaster call it directly.
	 * It must be set before init unless both the master and the worker are injected.
	 */
	@Override
	protected void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
		super.setBeanFactory(beanFactory);
	}

	protected String getMasterAddress(String protocal, int port) {
		return getIserverRootUri(protocal, port) + getUriBase() + TILEMASTER_SERVICE_URIBASE;
	}

	protected String getUriBase() {
		return uriBase;
	}

	public void setUriBase(String uriBase) {
		this.uriBase = uriBase;
	}

	protected void setMonitorTimer(Timer monitorTimer) {
		this.monitorTimer = monitorTimer;
	}

	protected void setTileMasterServlet(JaxrsServletForJersey tileService) {
		this.tileMasterServlet = tileService;
	}

	protected JaxrsServletForJersey getTileMasterServlet() {
		return tileMasterServlet;
	}

	/**
	 * Returns a copy so the timer task's removeAll calls on its lists never change the stored
	 * list.
	 */
	@SuppressWarnings("unchecked")
	protected List<TileWorkerInfo> getTileWorkerInfos() {
		return (List<TileWorkerInfo>) new CopyOnWriteArrayList<TileWorkerInfo>(tileWorkerInfos).clone();
	}

	/**
	 * Replaces the contents in place with clear then addAll rather than assigning a new list.
	 */
	protected void setTileWorkerInfos(List<TileWorkerInfo> nows) {
		this.tileWorkerInfos.clear();
		this.tileWorkerInfos.addAll(nows);
	}

	/**
	 * A port of zero or less becomes 8090, an IPv6 host is wrapped by IPV6Tool, and an empty
	 * protocol becomes "http". Each call also sets the cluster client UID to host_port.
	 */
	protected String getIserverRootUri(String protocal, int port) {
		int realPort = port;
		if (realPort <= 0) {
			realPort = DEFAULT_PORT;
		}
		String host = getLocalHostIP();
		if (Tool.isIPV6(host)) {
			host = IPV6Tool.wrapRequestHost(host);
		}
		ClusterClientUtils.setUID(host + "_" + realPort);
		return StringUtils.isEmpty(protocal) ? "http://" + host
				+ ":" + realPort + getContextPath() : protocal + "://" + host
				+ ":" + realPort + getContextPath();
	}

	protected String getContextPath() {
		return this.contextPath;
	}

	protected void setContextPath(String contextpath) {
		this.contextPath = contextpath;
	}

	/**
	 * Overridable so subclasses can supply a different host address to getIserverRootUri.
	 */
	protected String getLocalHostIP() {
		return Tool.getLocalHostIP();
	}
}
