/*
 * Serves one viewer map, looked up by the numeric id in the request path, over GET and HEAD. The
 * constructor reads the "mapId" route attribute and turns it into an Integer. getResourceContent
 * loads the map through a component taken from the shared database Spring context, answers 404
 * when no map has that id, and fills in URL placeholders. The directory-services root placeholder
 * is always filled in; the proxy service root placeholder is filled in only when a proxy port is
 * set.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.springframework.context.ApplicationContext;

public class IportalMapResource extends IportalResourceBase{
	
	/**
	 * Static and shared by every instance; here it only supplies the localized text for the 404
	 * response.
	 */
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext factory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	/**
	 * Instance initializers run after super() returns and before the constructor body, so each
	 * request-scoped instance fetches the bean from the shared context.
	 */
	ViewerMapComponent viewerMapComponent =(ViewerMapComponent)factory.getBean("viewerMapComponent");
	
	private Integer mapId;
	
	public IportalMapResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList(Method.GET.getName(), Method.HEAD.getName()));
		// The route template puts the raw path segment under "mapId"; the cast assumes a String
		// value.
		String idText = (String)request.getAttributes().get("mapId");
		// Drops everything from the first dot, so a format suffix still parses: "42.json" becomes
		// "42", and "1.2.3" becomes "1".
		int dot = idText.indexOf('.');
		if (dot!=-1) {
			idText=idText.substring(0,dot);
		}
		try {
			this.mapId = Integer.valueOf(idText);
		} catch (NumberFormatException exception) {
			// Text such as "abc", or a number beyond int range, fails while the resource is being
			// built, so getResourceContent never runs for it.
			throw new IllegalArgumentException("mapId is not numberic!", exception);
		}
	}

	@Override
	public final Object getResourceContent() {

		ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
		//如果为空，抛出404异常
		if (viewerMap == null) {
			 throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
		                resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		//进行占位符的替换
		PlaceholderUtils placeholderUtils=new PlaceholderUtils();
		// contextName is absent from the map when the context path system property is unset, so
		// null can be passed here.
		String directoryServicesRootURL = placeholderUtils.getDirectoryServicesRootURL(getRequest(), (String)this.getCustomVariableMap().get("contextName"));
		//1、替换${iportalDirectoryServicesRootUrl}
		List<ViewerMap> viewerMapList = new ArrayList<>();
		// The map is wrapped in a one-element list because the replacement helper works on lists;
		// the result is read back at index 0.
		viewerMapList.add(viewerMap);
				
		viewerMapList=placeholderUtils.replaceViewerMapPlaceholder(viewerMapList, "${iportalDirectoryServicesRootUrl}", directoryServicesRootURL);
		
		//2、替换${iportalProxyServiceRoot}
		String proxyPort = ServiceProxiedUrlUtils.getProxyPort();
		// A blank or null proxy port skips this step, so any proxy placeholder in the map is
		// returned as stored.
		if (StringUtils.isNotBlank(proxyPort)){
			String realProxyServiceRoot = ServiceProxiedUrlUtils.
					getRealProxyServiceRoot(this.getRequest().getHostRef().getHostDomain(), proxyPort);
			placeholderUtils.replaceViewerMapPlaceholder(viewerMapList, "${iportalProxyServiceRoot}", realProxyServiceRoot);
		}	
		
		return viewerMapList.get(0);
	}

	@Override
	public final boolean isResourceExist() {
		// Always true; an unknown id is reported by the 404 thrown in getResourceContent instead.
		return true;
	}


}
