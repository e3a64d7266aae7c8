/*
 * Serves ArcGIS-style REST requests for one map component by handing each request to a Restlet
 * ServletAdapter placed in front of a RestApplication. setInterfaceContext must run first: it
 * stores the interface context and the first component as servlet-context attributes. The first
 * service call reads them, builds the adapter and caches it in the servlet context, and later
 * calls reuse that adapter. Every stored value sits under a key that starts with this instance's
 * id.
 */
package com.torrerio.services.rest;

import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.Map;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.ext.servlet.ServletAdapter;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>接收ArcGIS协议的请求，兼容ArcGIS REST API处理用户请求，转发请求并把结果返回给用户。
 * </p>
 */
@Interface(componentTypes = Map.class, optional = false, multiple = false)
@Protocol(names = {
	"AGSRest" })
public class AGSRestServlet extends HttpServlet implements InterfaceContextAware {
	private static final long serialVersionUID = 1L;
	private static final String ADPTER_KEY = "ServletAdpater";
	private static final TypedResourceManager<AGSResource> resource = new TypedResourceManager(AGSResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(AGSRestServlet.class, resource);
	// Prefix for every servlet-context key this instance uses. With "AGS_" plus a value r, the
	// keys are "AGS_<r>ServletAdpater", "AGS_<r>InterfaceContext" and "AGS_<r>_mapComponent", so
	// instances with different values don't share attributes.
	private final String id = "AGS_" + Tool.getRandom();

	// When the check fails, the localized message is logged and UnsupportedOperationException
	// leaves the constructor, so no instance exists to serve requests.
	public AGSRestServlet() {
		// 只允许 iEdge或企业版使用
		if (!ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge) && !LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
			String msg = resource.getMessage(AGSResource.AGSSERVLET_PRODUCT_NOT_SUPPORTED);
			AGSRestServlet.logger.warn(msg);
			throw new UnsupportedOperationException(msg);

		}
	}

	// The adapter is built lazily because the servlet path is only known from a request. For
	// example, context path "/gis" and servlet path "/ags" give the root path "/gis/ags". Once the
	// adapter is cached, later requests no longer affect the root path.
	@Override
	public final void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ServletAdapter adapter = getServletAdapter();
		if (adapter == null) {
			// 根路径为 contextPath + servletPath，首次请求时创建适配器
			String contextPath = getServletContext().getContextPath();
			String servletPath = req.getServletPath();
			String rootPath = contextPath + servletPath;
			adapter = createServletAdapter(rootPath);
			setServletAdapter(adapter);
		}
		adapter.service(req, resp);
	}

	// Must have run before the first request, because createServletAdapter reads both values
	// stored here. Only the first element of getComponents(Object.class) is kept.
	public void setInterfaceContext(InterfaceContext interfaceContext) {
		getServletContext().setAttribute(id + "InterfaceContext", interfaceContext);
		setAttribute("mapComponent", interfaceContext.getComponents(Object.class).get(0));
	}

	private ServletAdapter createServletAdapter(String rootPath) {
		List<Object> componentList = new ArrayList<Object>();
		componentList.add(getAttribute("mapComponent"));

		RestContext restContext = new RestContext(componentList);
		AGSResourceManagerFactory factory = new AGSResourceManagerFactory();
		// The factory picks the resource XML from the component's runtime type; a Map component
		// gets AGSMapServiceResource.xml.
		restContext.setResourceManager(factory.create(componentList.get(0)));
		if (rootPath != null) {
			restContext.getRestConfig().setRootPath(rootPath);
		} 
		//使用 AGSRestConfig 配置赋值给 RestContext 的 RestConfig
		AGSRestConfig restConfig = getInterfaceContext().getConfig(AGSRestConfig.class);
		// Only two settings are copied, and only when set: a non-null allow-origin value and a
		// hold time above zero. Otherwise the values RestContext starts with stay, and a missing
		// AGSRestConfig changes nothing.
		if (restConfig != null) {
			if (restConfig.getAccessControlAllowOrigin() != null) {
				restContext.getRestConfig().setAccessControlAllowOrigin(restConfig.getAccessControlAllowOrigin());
			}
			if (restConfig.getDefaultHoldTime() > 0) {
				restContext.getRestConfig().setDefaultHoldTime(restConfig.getDefaultHoldTime());
			}

		}
		// getInterfaceContext() reads the attribute that setInterfaceContext stored, so that call
		// must come first.
		restContext.setInterfaceContext(getInterfaceContext());
		RestApplication restApplication = new RestApplication(restContext);
		// 启用安全控制时添加 HTTP Basic 认证过滤器
		if (restContext.getRestConfig().isSecurityControlEnable()) {
			SecurityControl security = new SecurityControl(new Context());
			security.addVerifier(new HttpBasicAuthorizer());
			restApplication.addFilter(security);
		}
		restApplication.setStatusService(new StatusHandler(restContext));
		
		// The adapter forwards each servlet request to restApplication, which is set as its next
		// Restlet.
		ServletAdapter servletAdapter = new ServletAdapter(getServletContext());
		servletAdapter.setNext(restApplication);
		return servletAdapter;
	}

	// Returns null until the first request has stored the adapter under id plus ADPTER_KEY.
	private ServletAdapter getServletAdapter() {
		return (ServletAdapter) getServletContext().getAttribute(id + ADPTER_KEY);
	}

	private void setServletAdapter(ServletAdapter servletAdapter) {
		getServletContext().setAttribute(id + ADPTER_KEY, servletAdapter);
	}

	private void setAttribute(String key, Object value) {
		// Inserts an underscore after the id, so "mapComponent" becomes id + "_mapComponent". This
		// keeps these keys separate from the adapter and interface-context keys, which have no
		// underscore.
		getServletContext().setAttribute(id + "_" + key, value);
	}

	private Object getAttribute(String key) {
		return getServletContext().getAttribute(id + "_" + key);
	}

	private InterfaceContext getInterfaceContext() {
		return (InterfaceContext) getServletContext().getAttribute(id + "InterfaceContext");
	}
}
