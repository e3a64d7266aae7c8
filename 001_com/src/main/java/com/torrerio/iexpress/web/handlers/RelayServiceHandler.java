/*
 * Handles requests under the relay path in two ways: with no service segments it lists services,
 * and otherwise it hands a request for a registered relay service to RelayServiceManager. When
 * relaying is disabled, when the path is not a relay service, or when local priority applies and a
 * valid local service exists, it returns without marking the request finished, so later handlers
 * can serve it. The list merges valid local instances with relay entries, keeps the names
 * ServerSecurityHelper allows and sorts them by name. It is then forwarded to a listing servlet
 * created in init, which must run before handle.
 */
package com.torrerio.iexpress.web.handlers;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.host.webapp.ListServicesJaxrsServletForJersey;
import com.torrerio.server.host.webapp.ServiceInfo;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.ServerSecurityHelper;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.relay.RelayServiceManager;
import com.torrerio.services.components.Map;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 转发服务处理handler：
 *  1。获取所有可用服务。 
 *  2。服务页面跳转：获取当前Server管理的所有服务信息，返回给调用者。
 *  3。具体转发服务请求：将请求转发到具体的服务。
 *
 */
public class RelayServiceHandler extends AbstractHandler {

	/**
	 * Renders the service list; it is created only once, so a later init keeps the first instance.
	 */
	private ListServicesJaxrsServletForJersey servicesServlet;
	
	/**
	 * 用于获取转发服务相关信息管理器
	 */
	private RelayServiceManager relayServiceManager;
	
	// 获取权限辅助类
	private ServerSecurityHelper securityHelper;
	
	@Override
	public void init(FilterConfig config) {
		relayServiceManager = getServer().getRelayServiceManager();
		
		if (this.servicesServlet != null) {
			return;
		}
		this.servicesServlet = new ListServicesJaxrsServletForJersey();

		try {
			// A failed servlet init is only logged, and the servlet is still used for listing.
			this.servicesServlet.init(getServletConfig(config));
		} catch (ServletException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	@Override
	protected ServerImpl getServer() {
		return (ServerImpl) super.getServer();
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String baseUrl = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
		RelayServiceSetting setting = getServer().getConfig().getRelayServiceSetting();
		if (!setting.enabled) {
			return;
		}
		
		String uriAfterContext = getPathInfo(request);
		// Paths starting with a dot are treated as empty and get the list; a path like
		// /maps/World.rjson splits into "", "maps" and "World.rjson", so the type sits at index 1.
		String[] parts = !uriAfterContext.startsWith("/.") && !uriAfterContext.startsWith(".") ? uriAfterContext.split("/") : new String[0];
		if(parts.length == 0 || StringUtils.isEmpty(uriAfterContext)) {
			// 没有具体服务路径时，转到服务列表
			request.setAttribute("allowedServiceInfos", collectAllowedServices(request));
			new WebAppRequestDispatcher(baseUrl, servicesServlet).forward(request, response);
			super.setHandleFinished(request);
			return;
		} 
		
		String serviceType = getDecodedString(parts[1]);
		String serviceName = "";
		String languageAndExt="";
		if(parts.length > 2) {
			languageAndExt = getDecodedString(parts[2]);
			// The service name is the text before the first dot, so World.rjson gives World and
			// World stays World; with only a type segment the name is empty.
			int i = languageAndExt.indexOf('.');
			if (i == -1) {
				serviceName = languageAndExt;
			} else {
				serviceName = languageAndExt.substring(0, i);
			}
		}
		// For /maps/World.rjson this is maps/World, while a path with only a type gives maps/,
		// which the old-name check in hasValidLocalService can match.
		String servicePath = serviceType + "/" + serviceName;
		
		//当服务不是转发服务时直接返回
		if(!relayServiceManager.isRelayService(servicePath)) {
			return;
		}
		// 当本地服务优先且存在相同的有效本地服务时，直接返回让后续handler处理
		if(setting.isLocalPriority && hasValidLocalService(servicePath)){
			return;
		}
		
		// The relay handler receives the base URI plus the service path; for example, base /x
		// yields /x/maps/World.
		StringBuffer handlerBasePath = new StringBuffer();
		handlerBasePath.append(baseUrl);
		
		handlerBasePath.append("/");
		handlerBasePath.append(servicePath);
		
		// 找到合适的handler来具体处理servicePath相应的请求
		this.relayServiceManager.handleRelayRequest(servicePath, request, response, handlerBasePath.toString());
		// The request is marked finished only after relaying, so later handlers skip it.
		super.setHandleFinished(request);
	}
	

	/**
	 * Looks up the exact path first. The fallback matches only when the path ends in a slash,
	 * comparing it case-insensitively with an instance's first name part plus a slash, so maps/
	 * matches a valid instance whose first part is Maps.
	 */
	private boolean hasValidLocalService(String servicePath) {
		ServiceInstance serviceInstance = getServer().getServicesContainer().getService(servicePath);
		if (serviceInstance!=null && serviceInstance.isValied()) {
			return true;
		}
		// 兼容旧服务名称：从所有实例中查找名称第一部分相同且有效的实例
		List<ServiceInstance> instances = getServer().getServicesContainer().getAllInstances();
		for(ServiceInstance instance : instances ){
			if(servicePath.equalsIgnoreCase(instance.firstPartOfName()+"/") && instance.isValied()){
				return true;
			}
		}
		return false;
	}
	
    /**
     * 得到按权限过滤并按名字排序的服务列表
     * @param request
     * @return
     */
    private List<ServiceInfo> collectAllowedServices(HttpServletRequest request) {
        // A malformed request URL yields an empty list; otherwise each listed URL is built from
        // scheme, host and port, then the context path, then the base URI attribute.
        StringBuffer fullUrl = request.getRequestURL();
        URL url = null;
        try {
            url = new URL(fullUrl.toString());
        } catch (MalformedURLException e) {
            return new ArrayList<ServiceInfo>();
        }

    	String address = fullUrl.substring(0,fullUrl.indexOf(url.getPath()));  //http://host:port
        String baseUrl = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
    	List<ServiceInfo> allServices =  buildServiceInfos(address+request.getContextPath() + baseUrl);
    	List<ServiceInfo> allowedServices = filterAllowedServices(allServices, request);
    	sortServices(allowedServices);
        return allowedServices;
    }
    
    /**
     * Under local priority, a relay entry is dropped when a valid local service of that name
     * exists. Without it, local instances whose name is a relay service are dropped in favour of
     * the relay entry. Invalid or nameless local instances are always left out.
     */
    private List<ServiceInfo>buildServiceInfos(String baseUrl){
    	RelayServiceSetting setting = getServer().getConfig().getRelayServiceSetting();
    	List<ServiceInfo> result = new ArrayList<ServiceInfo>();
    	
        // 1. 获取本地已发布服务
        List<ServiceInstance> serviceInstances = getServer().getServicesContainer().getAllInstances();
        for (ServiceInstance serviceInstance : serviceInstances) {
			if(!serviceInstance.isValied() || StringUtils.isEmpty(serviceInstance.getName())) {
				continue;
			}
            if(!this.relayServiceManager.isRelayService(serviceInstance.getName() ) || setting.isLocalPriority) {
            	ServiceInfo serviceInfo = new ServiceInfo();
                serviceInfo.name = serviceInstance.getName();
                serviceInfo.interfaceType = serviceInstance.getInterfaceType();
                serviceInfo.componentType = serviceInstance.getComponentType();
                serviceInfo.url = baseUrl + "/" + serviceInstance.getName();
                // Map components also list their content names as additions.
                if(serviceInstance.getComponent() instanceof Map){
                	List<String> additions = serviceInstance.getComponentContentNames();
                	serviceInfo.additions = additions.toArray(new String[additions.size()]);
                }
                result.add(serviceInfo);
            } 
        }
        // 2. 获取所有转发服务
        List<RelayServiceInfo> rsis = this.relayServiceManager.getRelayServices();
        for (RelayServiceInfo relayServiceInfo : rsis) {
        	if(setting.isLocalPriority && hasValidLocalService(relayServiceInfo.serviceName)){
				continue;
			}
        	ServiceInfo serviceInfo = new ServiceInfo();
            serviceInfo.name = relayServiceInfo.serviceName;
            serviceInfo.interfaceType = relayServiceInfo.interfaceType;
            serviceInfo.componentType = relayServiceInfo.componentType;
            serviceInfo.url = baseUrl + "/" + relayServiceInfo.serviceName;
            // Relay entries are marked by this single addition.
            serviceInfo.additions = new String[] { "FormRelayService" };
            result.add(serviceInfo);        	
        }
        return result;
    }
    
    
    private void sortServices(List<ServiceInfo> allowedServicesSorted) {
		Collections.sort(allowedServicesSorted, new ServicesComparator());
	}

	/**
     * 根据权限过滤服务
     * @param services
     * @param request
     * @return
     */
	private List<ServiceInfo> filterAllowedServices(List<ServiceInfo> services, HttpServletRequest request) {
		// 未获取到securityHelper则不过滤服务列表
		if (this.securityHelper == null) {
			// The helper lookup is repeated on each call while it stays null, and a helper once
			// found is cached.
			this.securityHelper = getInnerBean(ServerSecurityHelper.class);
		}
		if (this.securityHelper == null){
			return services;
		}
		
		// 过滤
		if (services == null) {
			return null;
		}
		List<String> serviceNames = new ArrayList<String>();
		// 容错判断
		for (ServiceInfo serviceInfo : services) {
			if (!(serviceInfo == null || serviceInfo.name == null)) {
				serviceNames.add(serviceInfo.name);
			} 
		}
		// 通过权限过滤器得到所有服务后，要根据获取过来的服务名字获取对应的服务来返回
		List<String> filtered = this.securityHelper.filterAccessAllowedServices(serviceNames, request);
		
		// The result follows the order of the names the helper returns; a null or empty answer
		// leaves this list empty, hiding every service.
		List<ServiceInfo> list = new ArrayList<>();
		// 容错判断
		if (!(filtered == null || filtered.size() == 0)) {
			for (String filteredService : filtered) {
				if (filteredService == null){
					continue;
				}	
				ServiceInfo findServiceInfo = findServiceInfo(filteredService, services);
				if (findServiceInfo != null) {
					list.add(findServiceInfo);
				}
			}	
		}
		return list;
	}

	/**
	 * 通过名字找到对应的服务
	 * @param serviceName
	 * @param services
	 * @return
	 */
	private ServiceInfo findServiceInfo(String serviceName, List<ServiceInfo> services) {
		// Linear search for the first exact, case-sensitive name match; it returns null when none
		// is found, and the caller then drops that name.
		ServiceInfo result = null;
		// 容错判断
		for (ServiceInfo serviceInfo : services) {
			if (serviceInfo == null||serviceInfo.name == null) {
				continue;
			}
			if (serviceInfo.name.equals(serviceName)) {
				result = serviceInfo;
				break;
			}
		}
		return result;
	}


	private static class ServicesComparator implements Comparator<ServiceInfo> {
		@Override
		public int compare(ServiceInfo service1, ServiceInfo service2) {
			// Plain String order, so uppercase names sort before lowercase ones, for example Zoo
			// before alpha.
			return service1.name.compareTo(service2.name);
		}
	}
}
