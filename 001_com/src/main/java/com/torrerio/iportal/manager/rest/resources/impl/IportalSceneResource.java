/*
 * Serves one scene's information, looked up by the numeric id in the request path, over GET and
 * HEAD. The constructor parses the "sceneId" route attribute into an int. getResourceContent loads
 * the scene through a component from the shared database Spring context, answers 404 when it is
 * missing, and fills in placeholders. The directory-services root placeholder is filled in first;
 * the proxy service root placeholder follows only when a proxy port is set. Unlike the map
 * resource, the helper here takes and returns a single object.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.springframework.context.ApplicationContext;

public class IportalSceneResource extends IportalResourceBase{
	/**
	 * Static and shared by every instance; it supplies the localized text for the 404 response.
	 */
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	
	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext factory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	/**
	 * Fetched from the shared context as each instance is built, before the constructor body runs.
	 */
	SceneInfoComponent sceneInfoComponent =(SceneInfoComponent)factory.getBean("sceneInfoComponent");
	
	int sceneId;

	public IportalSceneResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList(Method.GET.getName(), Method.HEAD.getName()));
		
		String idText = (String) this.getRequest().getAttributes().get("sceneId");
		// A suffix after the first dot is ignored, so "7.json" parses as 7.
		int dot = idText.indexOf('.');
		if (dot!=-1) {
			idText=idText.substring(0,dot);
		}
		
		try {
			this.sceneId = Integer.valueOf(idText);
		} catch (NumberFormatException exception) {
			// Non-numeric text or a number beyond int range stops construction, so no lookup
			// happens.
			throw new IllegalArgumentException("sceneId is not numberic!", exception);
		}
	}

	@Override
	public final Object getResourceContent() {
		SceneInfo sceneInfoById = sceneInfoComponent.getSceneInfoById(sceneId);
		//如果为空，抛出404异常
		if (sceneInfoById == null) {
			 throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
		                resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		
		//进行占位符的替换
		PlaceholderUtils placeholderUtils=new PlaceholderUtils();
		// Passes null when the context path system property is unset, because the base map then
		// has no "contextName" key.
		String directoryServicesRootURL = placeholderUtils.getDirectoryServicesRootURL(getRequest(),(String)this.getCustomVariableMap().get("contextName"));
		//1、替换${iportalDirectoryServicesRootUrl}
		SceneInfo sceneInfo = placeholderUtils.replaceSceneInfoPlaceholder(sceneInfoById, "${iportalDirectoryServicesRootUrl}", directoryServicesRootURL);
		
		//2、替换${iportalProxyServiceRoot}
		String proxyPort = ServiceProxiedUrlUtils.getProxyPort();
		if (StringUtils.isNotBlank(proxyPort)){
			String realProxyServiceRoot = ServiceProxiedUrlUtils.
					getRealProxyServiceRoot(this.getRequest().getHostRef().getHostDomain(), proxyPort);
			// Works on the object already returned by the first replacement, so both substitutions
			// end up on the same result.
			sceneInfo=placeholderUtils.replaceSceneInfoPlaceholder(sceneInfo, "${iportalProxyServiceRoot}", realProxyServiceRoot);
		}	
		return sceneInfo;
	}

	@Override
	public final boolean isResourceExist() {
		// Always true; a missing scene surfaces as the 404 thrown in getResourceContent.
		return true;
	}

}
