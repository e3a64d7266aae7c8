/*
 * Serves a tile worker through a REST servlet. init() builds the servlet, gives it the container
 * config, and sets up a context whose only service is the injected worker, so setTileWorker must
 * be called first. service() rewrites each request's servlet path to a fixed path before
 * delegating. dispose() destroys the servlet and then the worker.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.HttpService;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.components.impl.DefaultTileWorker;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.RestServlet;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TileWorkerHttpService implements HttpService, Disposable {

	private static final long serialVersionUID = 8736733702075629492L;
	
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.tileserverresource");
	
	private static final LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			resourceManager);
	
	protected static final LocLogger locLogger = locLoggerFactory
			.getLocLogger(TileWorkerHttpService.class);
	
	/**
	 * Reported as the servlet path on every delegated request, and used as the prefix that
	 * isServiceRequest tests for.
	 */
	private static final String servicePath = "/tileworker";
	
	private DefaultTileWorker tileWorker;
	
	private RestServlet restServlet;
	
	/**
	 * 初始化 REST 服务，并以瓦片工作器作为其服务组件
	 */
	public void init(ServletConfig servletConfig) {		
		restServlet = new RestServlet();
		try {
			restServlet.init(servletConfig);
			// This raw list holds just the worker, which is still null if setTileWorker was not
			// called before init.
			List services = new ArrayList<>();
			services.add(this.tileWorker);
			InterfaceSetting interfaceSetting = new InterfaceSetting();
			RestConfig restConfig = new RestConfig();
			restConfig.setRootPath("/iserver");
			interfaceSetting.config = restConfig;
			DefaultInterfaceContext ctx = new DefaultInterfaceContext(interfaceSetting, services);
			restServlet.setInterfaceContext(ctx);
		} catch(ServletException e) {
			// A servlet init failure is only logged, and restServlet stays assigned.
			locLogger.warn(resourceManager
					.getMessage("TileMasterServiceHandler.assembleTileService.fail"), e);
		}
	}
	
	/**
	 * 注入tileworker对象
	 * 此方法的调用需要保证在TileWorkerHttpService init之前。
	 */
	public void setTileWorker(DefaultTileWorker tileworker){
		this.tileWorker = tileworker;
	}

	/**
	 * Http服务
	 * 
	 * 实现 HttpService 的 service抽象方法
	 */
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Only getServletPath is overridden, so the REST servlet sees the fixed path whichever
		// servlet got the request; all other calls pass through.
		HttpServletRequest req = new HttpServletRequestWrapper(request) {
			@Override
			public String getServletPath() {
				return servicePath;
			}
		};
		restServlet.service(req, response);
	}

	@Override
	public void dispose() {
		releaseResources();
	}

	private void releaseResources() {
		try {
			// The finally block still disposes the worker when destroy throws, and the null checks
			// cover dispose before init.
			if (restServlet != null) {
				restServlet.destroy();
			}
		} finally {
			if (tileWorker != null) {
				tileWorker.dispose();
			}
		}
	}

    boolean isServiceRequest(HttpServletRequest request) {
    	return startsWithServicePath(request.getRequestURI(), request.getContextPath());
    }
	
	private boolean startsWithServicePath(String requestURI, String contextPath) {
		// This is a plain prefix test: with context /app, both /app/tileworker/x and
		// /app/tileworkerX match, and StringUtils.startsWith gives false for a null URI.
		return StringUtils.startsWith(requestURI, contextPath + servicePath);
	}
	
}
