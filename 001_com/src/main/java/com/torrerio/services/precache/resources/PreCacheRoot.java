/*
 * Exposes map pre-caching data over REST as a JAX-RS resource mounted at the root path. Each GET
 * endpoint reads the mapName and workspacePath query parameters and forwards them to the PreCache
 * component looked up from the interface context, returning its answer unchanged. The taskattempt
 * and tasks paths are sub-resource locators that hand the request and the same PreCache to new
 * resource objects, which serve the rest of the path. The component is looked up again on every
 * call rather than held in a field.
 */
package com.torrerio.services.precache.resources;

import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.PreCache;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * 预处理根节点
 */
@Path("/")
public class PreCacheRoot extends JaxrsResourceBase {

	public PreCacheRoot(@Context ServletConfig restfulServiceConfig,
			@Context HttpServletRequest request) {
		super();
		// The servlet configuration is stored on the base class so later getInterfaceContext calls
		// can reach the registered components; the request argument is not used here.
		this.setServletConfig(restfulServiceConfig);
	}

	@GET
	@Path("maps")
	public String[] getMapNames(@Context HttpServletRequest request) {
		String workspacePath = readWorkspacePath(request);
		return getPreCache().getMapNamesByWorkspacePath(workspacePath);
	}

	@GET
	@Path("mapparameter")
	public MapParameter getMapParameter(@Context HttpServletRequest request) {

		MapParameter result = null;
		String mapName = readMapName(request);
		String workspacePath = readWorkspacePath(request);

		// Returns null without calling the cache when either query parameter is absent; the other
		// endpoints pass missing parameters on as null.
		if (mapName != null && workspacePath != null
				) {
			result = getPreCache().getMapParameterByMapName(mapName,
					workspacePath);
		}

		return result;
	}

	@GET
	@Path("mapentirebounds")
	public double[] getMapEntireBounds(@Context HttpServletRequest request) {
		String mapName = readMapName(request);
		String workspacePath = readWorkspacePath(request);

		return getPreCache().getMapEntireBounds(mapName, workspacePath);
	}

	@GET
	@Path("mapscale")
	public double getMapScale(@Context HttpServletRequest request) {
		String mapName = readMapName(request);
		String workspacePath = readWorkspacePath(request);

		return getPreCache().getMapScaleByMapName(mapName, workspacePath);
	}

	/**
	 * Without an HTTP method annotation JAX-RS treats this as a locator and dispatches the
	 * remaining path to the returned object.
	 */
	@Path("taskattempt")
	public TaskAttemptResource accessTaskAttemptResource(
			@Context HttpServletRequest request) {
		return new TaskAttemptResource(request, getPreCache());
	}

	@Path("tasks")
	public TasksResource accessTasksResource(
			@Context HttpServletRequest request) {
		return new TasksResource(request, getPreCache());
	}

	@GET
	@Path("workspaces")
	public String[] getWorkpspaces(@Context HttpServletRequest request) {
		String[] result = getPreCache().getWorkspacePaths(
				getServerConfiguration());
		return result;
	}

	/***
	 * 获取请求字符串“workspacePath”中的参数值
	 * 
	 * @param request
	 *            Servlet请求。
	 * @return 请求字符串中workspacePath参数的返回。
	 */
	private String readWorkspacePath(HttpServletRequest request) {
		return request.getParameter("workspacePath");
	}

	/***
	 * 获取请求字符串“mapName”中的参数值
	 * 
	 * @param request
	 *            Servlet请求。
	 * @return 请求字符串中mapName参数的返回值。
	 */
	private String readMapName(HttpServletRequest request) {
		return request.getParameter("mapName");
	}

	private PreCache getPreCache() {
		// Takes the first registered PreCache; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		List preCaches = getInterfaceContext().getComponents(PreCache.class);
		return (PreCache) preCaches.get(0);
	}

	private ServerConfiguration getServerConfiguration() {
		List configs = getInterfaceContext().getComponents(
				ServerConfiguration.class);
		return (ServerConfiguration) configs.get(0);
	}

}
