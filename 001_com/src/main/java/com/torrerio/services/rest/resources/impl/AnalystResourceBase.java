/*
 * Base class for JAX-RS analysis resources. It keeps the servlet request so it can rebuild the
 * request URL, and it gives subclasses the shared temporary object repository, which is fetched
 * once when the object is built.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

public abstract class AnalystResourceBase extends JaxrsResourceBase {  
	
	private HttpServletRequest servletRequest;
	private TempObjRepository tempObjRepository;
    
    /**
     * 创建AnalystResourceBase的实例。
     * @param servletRequest HttpServletRequest实例
     * @param servletConfig ServletConfig实例
     */
    public AnalystResourceBase(@Context HttpServletRequest servletRequest, @Context ServletConfig servletConfig) {
    	this.tempObjRepository = TempObjRepository.getInstance();
    	this.servletRequest = servletRequest;
    	this.setServletConfig(servletConfig);
    }
    
    /**
     * 获得发出请求的客户端的发送的请求地址
     * @return 发出请求的客户端的发送的请求地址
     */
    protected String getResourceURL() {
    	String resourceURL = servletRequest.getRequestURL().toString();
    	// Adds a trailing slash so callers can append child paths, e.g. .../analyst becomes
    	// .../analyst/, while .../analyst/ is left unchanged.
    	if(!resourceURL.endsWith("/")) {
    		resourceURL += "/";
    	}
    	return resourceURL;
    }

	@Override
	protected TempObjRepository getRepository() {
		return this.tempObjRepository;
	}
}
