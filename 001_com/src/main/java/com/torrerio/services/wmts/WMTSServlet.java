/*
 * Bridges servlet requests for the WMTS protocol into a Restlet application. Each instance keeps
 * its state as servlet-context attributes keyed by a random per-instance id. service answers
 * ".xsd" requests directly with schema text. Other requests are wrapped in a KVP wrapper when
 * their URI ends with the servlet path, given a root URL, and forwarded to a ServletAdapter. That
 * adapter is built on first use from the REST config file and the map component.
 * setInterfaceContext must store the map component and WMTS config before service handles a
 * non-schema request.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.Map;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.HttpBasicAuthorizer;
import com.torrerio.services.rest.ResourceManager;
import com.torrerio.services.rest.RestApplication;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.SecurityControl;
import com.torrerio.services.rest.StatusHandler;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.ext.servlet.ServletAdapter;
import org.slf4j.cal10n.LocLogger;

@Interface(componentTypes = { com.torrerio.services.components.Map.class }, multiple = false, optional = false)
@Protocol(names = "WMTS")
public class WMTSServlet extends HttpServlet implements InterfaceContextAware {
	
	private static final long serialVersionUID = 1L;
	private static final String ADPTER_KEY = "ServletAdpater";
	private static final TypedResourceManager<WMTSResource> resource = new TypedResourceManager<WMTSResource>(WMTSResource.class);
	private static final LocLogger locLogger = LogUtil.getLocLogger(WMTSServlet.class, resource);
	private static final String COMPONENTNAME = "componentName";
	private static final String INTERFACENAME = "interfaceName";
	// Prefixes every context attribute this instance writes: the adapter is stored under id plus
	// "ServletAdpater", and other values under id, "_" and the name.
	private final String id = String.valueOf(Tool.getRandom());

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first because getServletContext, which setAttribute uses, depends on
		// the stored config.
		super.init(config);
		// Copies the unprefixed context values into this instance's prefixed keys.
		setAttribute(COMPONENTNAME,config.getServletContext().getAttribute(COMPONENTNAME));
		setAttribute(INTERFACENAME,config.getServletContext().getAttribute(INTERFACENAME));
	}


	private void outputDTD(HttpServletRequest request, HttpServletResponse response,String rootURL) {
		String fileName = request.getRequestURI().substring(request.getRequestURI().lastIndexOf("/") + 1);
		String uri = request.getRequestURI();
		String baseUrl = rootURL + uri.substring(0, uri.lastIndexOf("/") + 1);
		try {
			// The content type and encoding are set before getWriter, so the writer uses UTF-8.
			response.setContentType("text/xml");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(WMTSSchema.getShemaString(fileName, baseUrl));
		} catch (IOException e) {
			throw new WMTSServiceException(e.getMessage(),e);
		}
	}


	/**
	 * 处理请求
	 */
	@Override
	public final void service(HttpServletRequest req, final HttpServletResponse response)
	{
		HttpServletRequest request = req;
		try
		{
			URL rootURL = new URL(request.getRequestURL().toString());
			String url = rootURL.getProtocol() + "://" + rootURL.getHost()	+ (rootURL.getPort() < 0 ? "" : (":"+ rootURL.getPort()));
			String servletPath = request.getRequestURI();
			// Schema requests are answered before the WMTS config is read, so they do not depend
			// on it.
			if(servletPath.endsWith(".xsd")){
				outputDTD(request, response, url);	
				return;	
			}
			WMTSConfig wmtsConfig = (WMTSConfig) getAttribute("wmtsConfig");
			// The config must already have been stored by setInterfaceContext. A missing config
			// raises a NullPointerException, which neither catch block handles.
			VerifyMode verifyMode = wmtsConfig.verifyMode;
			if(verifyMode==null){
				verifyMode=VerifyMode.DEFAULT;
			}
			// With servlet path "/wmts", the URI "/ctx/wmts" is treated as KVP, while
			// "/ctx/wmts/1.0.0/x.xml" passes through unwrapped and without a requestType
			// attribute.
			if(servletPath.endsWith(request.getServletPath())){
				request.setAttribute("requestType", WMTSRequestType.KVP);
				request = new WMTSKVPRequestWrapper(request, verifyMode);
			}
			
			
			// Set on the wrapped request when wrapping happened, so the Restlet side reads the
			// root URL from the same object it is given.
			request.setAttribute("rootURL", url);
			ServletAdapter adapter = getServletAdapter();

			if (adapter == null)
			{
				
				String contextPath = request.getContextPath();	
				String servletPath1=request.getServletPath();
				
				// The root path is the context path followed by the servlet path, for example
				// "/ctx" plus "/wmts".
				adapter = createServletAdapter(contextPath+servletPath1);
				setServletAdapter(adapter);
			}
			adapter.service(request, response);
		}catch(WMTSServiceException e){
			WMTSExceptionUtils.outputErrorException(response, request,e);
			return;
		}
		catch (MalformedURLException e) {
			WMTSServiceException exception = new WMTSServiceException(e.getMessage(),WMTSExceptionCodeValue.NoApplicableCode,"");
			WMTSExceptionUtils.outputErrorException(response, request,exception);
			return;
		}
	}

	private ServletAdapter getServletAdapter()
	{
		return (ServletAdapter)this.getServletContext().getAttribute(id + ADPTER_KEY);
	}

	private void setServletAdapter(ServletAdapter adapter)
	{
		this.getServletContext().setAttribute(id + ADPTER_KEY, adapter);
	}

	private ServletAdapter createServletAdapter(String rootPath)
	{
		// Restlet keeps the current Context per thread, and this one is set before the adapter and
		// application are built.
		Context.setCurrent(new Context("REST"));
		ServletAdapter adapter = null;
		try
		{
			adapter = new ServletAdapter(getServletContext());
			adapter.setNext(createRestApplication(rootPath, "config/rest/WMTSRestContext.xml"));
		}
		catch (Exception e)
		{
			// The failure is logged with its trace; an adapter without an application is not
			// kept, so the next request builds it again.
			adapter = null;
			locLogger.error(e.getMessage(), e);
		}
		// Without a stored adapter, the next request repeats the whole build.
		if (adapter == null)
		{
			throw new WMTSServiceException(resource.getMessage(WMTSResource.WMTSRESOURSE_INIT_SERVLETADPATER_FAILD));
		}
		return adapter;
	}

	// Builds the REST context from the config file with the map component as its only component.
	// It then adds the component and interface names, using "" when absent, and stores the WMTS
	// config under "wmts_config". Resources come from "resource/rest/wmtsResources.xml". HTTP
	// Basic security is added only when the REST config enables it, and StatusHandler serves as
	// the status service.
	private Restlet createRestApplication(String rootPath, String configFile)
	{
		List<Object> components = new ArrayList<Object>();
		components.add(getAttribute("mapComponent"));
		RestContext context = new RestContext(configFile, components);
		java.util.Map<String, Object> attr = context.getAttributes();
		attr.put(COMPONENTNAME,getAttribute(COMPONENTNAME)==null?"":getAttribute(COMPONENTNAME));
		attr.put(INTERFACENAME,getAttribute(INTERFACENAME)==null?"":getAttribute(INTERFACENAME));
		attr.put("wmts_config", getAttribute("wmtsConfig"));
		context.setAttributes(attr);
		List resourceFinders = new ArrayList();
		resourceFinders.add(new DefaultResourceFinder("resource/rest/wmtsResources.xml", false));
		ResourceManager resourceManager = new ResourceManager(resourceFinders);
		context.setResourceManager(resourceManager);

		if (rootPath != null && context.getRestConfig() != null)
		{
			context.getRestConfig().setRootPath(rootPath);
		}

		RestApplication app = new RestApplication(context);

		if (context.getRestConfig().isSecurityControlEnable())
		{
			SecurityControl security = new SecurityControl(new Context());
			security.addVerifier(new HttpBasicAuthorizer());
			app.addFilter(security);
		}

		StatusHandler status = new StatusHandler(context);

		app.setStatusService(status);
		return app;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setInterfaceContext(InterfaceContext context) {
		  
        // Only the first component of the context is kept as the map component.
        setAttribute("mapComponent", context.getComponents(Object.class).get(0));
        setAttribute("wmtsConfig", context.getConfig(Object.class));
	}

	@Override
	public void destroy() {
	}
	
	// Keys are the instance id, "_" and the name, so another instance of this servlet in the same
	// context uses different keys.
	private void setAttribute(String attributeName,Object value){
		getServletContext().setAttribute(id +"_"+ attributeName, value);
	}
	
	private Object getAttribute(String attributeName){
		return getServletContext().getAttribute(id +"_"+ attributeName);
	}

}
