/*
 * Serves the web host's service index. A request under the base URI becomes a list of ServiceInfo
 * entries for local service instances, plus cluster services when a cluster helper is present.
 * That list is forwarded to a Jersey listing servlet, or the request goes to a CSW servlet when
 * the path is ".csw". The list is built by listServiceInfos, narrowed by filterByAccess and sorted
 * by name, and it reaches the forwarded servlet only as the request attribute
 * "allowedServiceInfos". init must run before handle, because handle forwards to the servlet that
 * init creates; the cluster helper is prepared in init and prepared again by update.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.ListServicesJaxrsServletForJersey;
import com.torrerio.server.host.webapp.ServiceInfo;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class ServiceIndexHandler extends AbstractHandler {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(
			ServiceIndexHandler.class, resourceManager);
	/**
	 * Created once by init and reused for every listing request.
	 */
	private ListServicesJaxrsServletForJersey jaxrsServlet;
	private ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();

	private FilterConfig filterConfig = null;
	private com.torrerio.services.cluster.api.ClusterClient clusterClient;

	/**
	 * Looked up lazily by filterByAccess and looked up again on each call while it is still null;
	 * while null, access filtering is skipped.
	 */
	private ServerSecurityHelper securityHelper;

	/**
	 * Set in init; it stays null when no ServerClusterHelper bean exists, and then every cluster
	 * step in this class is skipped.
	 */
	private ServerClusterHelper clusterHelper;

	/**
	 * Keeps the filter config so that forwardToCsw can initialise its servlet later. A failed
	 * servlet init is only logged, and the uninitialised servlet is kept.
	 */
	public void init(FilterConfig config) {
		filterConfig = config;
		// A repeated init only replaces filterConfig; the servlet is not recreated and the cluster
		// helper is not looked up again.
		if (null != jaxrsServlet) {
			return;
		}
		jaxrsServlet = new ListServicesJaxrsServletForJersey();
		try {
			jaxrsServlet.init(getServletConfig(config));
		} catch (ServletException e1) {
			logger.warn(e1.getMessage(), e1);
		}
		clusterHelper = getInnerBean(ServerClusterHelper.class);
		if (clusterHelper != null) {
			clusterHelper.prepareFromIndexClusterService(getServer().getConfig().getClusterSetting());
		}
	}

	/**
	 * Requests whose servlet path is outside the base URI are left alone. Only three path shapes
	 * are served: ".csw", the root listing, and a single component segment. Any other path returns
	 * without the request being marked finished.
	 */
	public void handle(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String baseUri = (String) request
				.getAttribute("com.torrerio.server.host.webapp.baseuri");
		String servletPath = (String) request
				.getAttribute("com.torrerio.server.host.webapp.servlet.path");
		if (!servletPath.startsWith(baseUri)) {
			return;
		}
		StringBuffer url = request.getRequestURL();
		String baseurl = "";
		if (url.indexOf("https") == 0) {
			baseurl = url.substring(0, url.indexOf("/", 8));
		} else {
			baseurl = url.substring(0, url.indexOf("/", 7));
		}
		StringBuilder _baseurlSB = new StringBuilder(baseurl);
		_baseurlSB.append(request.getContextPath());
		_baseurlSB.append(baseUri);
		String _baseurl = _baseurlSB.toString();
		String path = getPathInfo(request);
		if (".csw".equalsIgnoreCase(path)) {
			forwardToCsw(request, response, baseUri);
			return;
		}
		// A path that begins with "." or "/." is treated as a suffix on the root, so it yields no
		// segments and everything is listed. "".split("/") returns one empty element, so the empty
		// path needs its own test below.
		String[] pathes = path.startsWith("/.") || path.startsWith(".") ? new String[0]
				: path.split("/");
		if (pathes.length == 0 || path.equals("")) {
			prepareAllowedServices(request, (String) null, _baseurl);
			// Only a path that starts with "." is rewritten by suffixOfRootListing; a path
			// starting with "/." reaches the servlet unchanged.
			new WebAppRequestDispatcher(baseUri, jaxrsServlet).forward(suffixOfRootListing(request, path),
					response);
			super.setHandleFinished(request);
		} else if (pathes.length == 2) {

			// A path such as "/map-world.json" splits into ["", "map-world.json"]. The second
			// element goes through getDecodedString and is cut at its first dot to "map-world",
			// which then limits the listing to services under that name.
			pathes[1] = getDecodedString(pathes[1]);
			int i = pathes[1].indexOf('.');
			if (i != -1) {
				pathes[1] = pathes[1].substring(0, i);
			}
			prepareAllowedServices(request, pathes[1], _baseurl);
			new WebAppRequestDispatcher(baseUri, jaxrsServlet).forward(request,
					response);
			super.setHandleFinished(request);
		}
	}

	/**
	 * A format suffix on the base URI itself ("/services.json") is handed on as the suffix of the
	 * root listing ("/services/.json"); JAX-RS would otherwise read "json" as a component name.
	 */
	private static HttpServletRequest suffixOfRootListing(HttpServletRequest request, final String path) {
		// For path ".json" and URI "/app/services.json", the five-character suffix is cut off and
		// added back after a slash, giving "/app/services/.json". The URL gets the same slash
		// inserted at the same distance from its end.
		if (!path.startsWith(".")) {
			return request;
		}
		return new HttpServletRequestWrapper(request) {
			@Override
			public String getRequestURI() {
				String uri = super.getRequestURI();
				return uri.substring(0, uri.length() - path.length()) + "/" + path;
			}

			@Override
			public StringBuffer getRequestURL() {
				StringBuffer url = super.getRequestURL();
				return url.insert(url.length() - path.length(), '/');
			}
		};
	}

	public void update(Map configs) {
		if (clusterHelper != null) {
			clusterHelper.prepareFromIndexClusterService(getServer().getConfig().getClusterSetting());
		}
	}

	public void destroy() {
		// The field is cleared before disposal, so a repeated destroy finds null and does not
		// dispose the client a second time.
		com.torrerio.services.cluster.api.ClusterClient client = clusterClient;
		clusterClient = null;
		if (client instanceof Disposable) {
			((Disposable) client).dispose();
		}
	}

	/**
	 * Orders services by name with String.compareTo, so the order is case-sensitive and uppercase
	 * letters sort before lowercase ones.
	 */
	private static class ServicesComparator implements Comparator<ServiceInfo> {

		public int compare(ServiceInfo o1, ServiceInfo o2) {
			return o1.name.compareTo(o2.name);
		}

	}

	/**
	 * Created by the first ".csw" request and shared by every later one.
	 */
	private Servlet cswServlet;

	private void forwardToCsw(HttpServletRequest request,
			HttpServletResponse response, String baseUri)
			throws ServletException, IOException {
		// If the servlet class cannot be loaded, created or initialised, the error is logged and
		// the method returns without marking the request finished.
		if (null == cswServlet) {

			try {
				@SuppressWarnings("unchecked")
				Class<Servlet> servletClass = (Class<Servlet>) Class
						.forName("com.torrerio.services.csw.CSWServlet");
				cswServlet = servletClass.newInstance();
				// Without a stored filter config, the servlet is created but its init is not
				// called.
				if (null != filterConfig) {
					cswServlet.init(getServletConfig(filterConfig));
				}
			} catch (ClassNotFoundException e) {
				logger.error(e.getMessage(), e);
				return;
			} catch (InstantiationException e) {
				logger.error(e.getMessage(), e);
				return;
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage(), e);
				return;
			} catch (ServletException e) {
				logger.error(e.getMessage(), e);
				return;
			}
		}
		new WebAppRequestDispatcher(baseUri, cswServlet).forward(request,
				response);
		super.setHandleFinished(request);
	}

	/**
	 * Filtering runs before sorting because filterByAccess rebuilds the list in the order in which
	 * the security helper returns names.
	 */
	private void prepareAllowedServices(HttpServletRequest request,
			String serviceType, String url) {

		List<ServiceInfo> allowedServiceInfos = listServiceInfos(serviceType,
				url);

		allowedServiceInfos = filterByAccess(allowedServiceInfos, request);

		sortServices(allowedServiceInfos);
		request.setAttribute("allowedServiceInfos", allowedServiceInfos);
	}

	protected ServerImpl getServer() {
		return (ServerImpl) super.getServer();
	}

	/**
	 * A null serviceType lists everything. Otherwise only names that start with serviceType plus a
	 * slash are kept, so "map" keeps "map/rest" but not "map-world/rest".
	 */
	private List<ServiceInfo> listServiceInfos(String serviceType, String url) {
		List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>();
		ServerImpl server = getServer();
		Collection<ServiceInstance> instances = server.getServicesContainer()
				.getAllInstances();
		Config config = server.getConfig();
		String begin = serviceType + '/';

		boolean isClusterEnabled = config.getClusterSetting().enabled;
		for (ServiceInstance si : instances) {
			if (!si.isValied() || StringUtils.isEmpty(si.getName())) {
				continue;
			}
			// With clustering enabled, local instances that are components are left out of the
			// listing.
			if (isClusterEnabled && si.isComponent()) {
				continue;
			}
			if (null != serviceType && !si.getName().startsWith(begin)) {
				continue;
			}
			ServiceInfo inf = new ServiceInfo();
			inf.name = si.getName();
			inf.interfaceType = si.getInterfaceType();
			inf.componentType = si.getComponentType();

			inf.url = url + "/" + si.getName();
			// Map components also carry their content names as additions.
			if (si.getComponent() instanceof com.torrerio.services.components.Map) {
				List<String> list = si.getComponentContentNames();
				inf.additions = new String[list.size()];
				list.toArray(inf.additions);
			}
			serviceInfos.add(inf);
		}
		// Cluster services are appended after local ones. A name already listed locally is
		// skipped, so the local entry wins. With a serviceType, only names whose first segment
		// equals it are kept.
		if (clusterHelper != null) {
			List<com.torrerio.services.components.commontypes.ServiceInfo> infos =
			        clusterHelper.getClusterServiceInfos();
			for (com.torrerio.services.components.commontypes.ServiceInfo info : infos) {
				String name = HostTool.getClusterServiceName(info.name);
				boolean b = this.containsService(serviceInfos, name);
				String[] nameArray = name.split("/");
				if (b || serviceType != null && !nameArray[0].equals(serviceType)) {
					continue;
				}
				ServiceInfo inf = new ServiceInfo();
				inf.name = name;

				inf.interfaceType = HostTool.getClusterServiceInterfaceType(info, server);
				inf.componentType = HostTool.getClusterServiceComponentType(info, server);
				inf.url = url + "/" + name;
				inf.additions = info.additions;
				serviceInfos.add(inf);
			}
		}
		return serviceInfos;
	}

	private void sortServices(List<ServiceInfo> serviceInfos) {
		Collections.sort(serviceInfos, new ServicesComparator());
	}

	private boolean containsService(List<ServiceInfo> serviceInfos, String name) {
		for (ServiceInfo i : serviceInfos) {
			if (i.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the list unchanged when no security helper exists. Otherwise the result follows the
	 * helper's order of allowed names, each mapped to the first ServiceInfo with that name. A null
	 * or empty answer from the helper yields an empty list.
	 */
	private List<ServiceInfo> filterByAccess(List<ServiceInfo> serviceInfos,
			HttpServletRequest request) {
		if (null == securityHelper) {
			securityHelper = this
					.getInnerBean(ServerSecurityHelper.class);
		}
		if (null == securityHelper) {
			return serviceInfos;
		}
		if (serviceInfos == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (ServiceInfo info : serviceInfos) {
			if (info == null || info.name == null) {
				continue;
			}
			names.add(info.name);
		}
		List<String> filter = securityHelper.filterAccessAllowedServices(names, request);
		List<ServiceInfo> list = new ArrayList<ServiceInfo>();
		if ((filter == null) || (filter.size() == 0)) {
			return list;
		}
		for (String serviceName : filter) {
			if (serviceName == null) {
				continue;
			}
			ServiceInfo info = findService(serviceName, serviceInfos);
			if (info != null) {
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Linear search that returns the first entry with exactly this name, or null if there is none.
	 */
	private ServiceInfo findService(String name, List<ServiceInfo> serviceInfos) {
		ServiceInfo find = null;
		for (ServiceInfo info : serviceInfos) {
			if (info == null || info.name == null) {
				continue;
			}
			if (info.name.equals(name)) {
				find = info;
				break;
			}
		}
		return find;
	}

	/**
	 * Maps each available service name under componentKey to its interface type. Names are built
	 * as componentKey/settingName, passed through chineseSpelling.getSpelling, and kept only if
	 * the server lists them as available. Cluster services under the same prefix are added only
	 * when no local entry has that name.
	 */
	private Map<String, String> listServiceTypes(String componentKey) {
		Map<String, String> types = new HashMap<String, String>();
		ServerImpl server = getServer();
		List<InterfaceSetting> settings = server.getConfig()
				.listInterfaceSettings();
		Set<String> names = server.listAvailableServiceNames();

		for (InterfaceSetting setting : settings) {
			String name = componentKey + "/" + setting.name;
			name = chineseSpelling.getSpelling(name);
			if (!names.contains(name)) {
				continue;
			}
			types.put(name, setting.type);
		}
		if (clusterHelper != null) {
			List<com.torrerio.services.components.commontypes.ServiceInfo> infos =
			        clusterHelper.getClusterServiceInfos();
			for (com.torrerio.services.components.commontypes.ServiceInfo info : infos) {
				String name = HostTool.getClusterServiceName(info.name);
				if (!name.startsWith(componentKey + "/")) {
					continue;
				}
				String type = HostTool.getClusterServiceInterfaceType(info, server);
				if (!types.containsKey(name)) {
					types.put(name, type);
				}
			}
		}
		return types;
	}

	/**
	 * Merges the per-component maps for every component setting set and then for every component
	 * setting. With putAll, a name seen later replaces the earlier type, while cluster entries
	 * only fill in names that are still missing. A null server yields an empty map.
	 */
	private Map<String, String> listAllServiceTypes() {
		Map<String, String> types = new HashMap<String, String>();
		ServerImpl server = getServer();
		if (null == server) {
			return types;
		}
		Config config = server.getConfig();

		for (ComponentSettingSet compSetSet : config.listComponentSettingSets()) {
			types.putAll(listServiceTypes(compSetSet.name));
		}

		for (ComponentSetting compSet : config.listComponentSettings()) {
			types.putAll(listServiceTypes(compSet.name));
		}
		if (clusterHelper != null) {
			List<com.torrerio.services.components.commontypes.ServiceInfo> infos =
			        clusterHelper.getClusterServiceInfos();
			for (com.torrerio.services.components.commontypes.ServiceInfo info : infos) {
				String name = HostTool.getClusterServiceName(info.name);
				String type = HostTool.getClusterServiceInterfaceType(info, server);
				if (!types.containsKey(name)) {
					types.put(name, type);
				}
			}
		}
		return types;
	}
}
