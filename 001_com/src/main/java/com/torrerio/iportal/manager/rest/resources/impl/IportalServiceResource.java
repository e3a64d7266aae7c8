/*
 * Returns one service's information, looked up by the numeric id in the request path, over GET and
 * HEAD. The constructor parses the "serviceId" route attribute. getResourceContent loads the
 * service from a component in the shared database Spring context and answers 404 when it is
 * missing. It then fills in the directory-services root placeholder and settles the proxied URL.
 * Unlike the map and scene resources, the proxy step depends on the service proxy setting, not on
 * a proxy port, and uses the settingManager inherited from the base class.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.springframework.context.ApplicationContext;

/**
 * 
 * 根据serviceId获取对应服务的信息
 */

public class IportalServiceResource extends IportalResourceBase {
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext factory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	/**
	 * Looked up from the shared context as each instance is built, before the constructor body
	 * runs.
	 */
	ServiceInfoComponent serviceInfoComponent = (ServiceInfoComponent) factory.getBean("serviceInfoComponent");
	
	int serviceId;
	

	public IportalServiceResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList(Method.GET.getName(), Method.HEAD.getName()));
		
		String idText = (String) this.getRequest().getAttributes().get("serviceId");
		// Only the part before the first dot is parsed, so "15.xml" gives 15.
		int dot = idText.indexOf('.');
		if (dot!=-1) {
			idText=idText.substring(0,dot);
		}
		try {
			this.serviceId = Integer.valueOf(idText);
		} catch (NumberFormatException exception) {
			// Invalid or out-of-range ids fail during construction, before any lookup.
			throw new IllegalArgumentException("serviceId is not numberic!", exception);
		}
	}

	@Override
	public final Object getResourceContent() {
		ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(serviceId);
		// 如果为空，抛出404异常
		if (serviceInfo == null) {
			 throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
		                resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		
		// 进行占位符的替换;
		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		// contextName is null when the context path system property is unset.
		String directoryServicesRootURL = placeholderUtils.getDirectoryServicesRootURL(getRequest(),(String)this.getCustomVariableMap().get("contextName"));
		// 1、替换${iportalDirectoryServicesRootUrl}
		ServiceInfo resultServiceInfo = placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo,
				"${iportalDirectoryServicesRootUrl}", directoryServicesRootURL);

		// 2、替换${iportalProxyServiceRoot}
		if (settingManager.getIportalSetting().serviceProxy != null
				&& settingManager.getIportalSetting().serviceProxy.enable) {
			// Called before the rewrite so that the stored proxied URLs are current when the
			// request host is applied.
			ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
			// The host comes from the resource reference, so the proxied URL matches the host name
			// the client used.
			String requestHost = getRequest().getResourceRef().getHostDomain();
			ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(requestHost, resultServiceInfo);
		}else {
			// With the proxy disabled or not configured, proxiedUrl is cleared on the returned
			// object, so the response carries none.
			resultServiceInfo.proxiedUrl=null;
		}

		return resultServiceInfo;
	}

	@Override
	public final boolean isResourceExist() {
		// Always true; an unknown id is reported by the 404 in getResourceContent.
		return true;
	}

}
