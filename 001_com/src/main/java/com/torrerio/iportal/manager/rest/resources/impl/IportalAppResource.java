/*
 * Restlet resource for a single app, readable only through GET and HEAD. The constructor parses
 * the appId path attribute into an integer. getResourceContent then loads that app through the app
 * component from the bean factory. A malformed id therefore fails while the resource is being
 * built, but a missing app fails only when its content is read.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.rest.HttpException;

import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.springframework.context.ApplicationContext;

public class IportalAppResource extends IportalResourceBase {
	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	IportalAppComponent appComponent = (IportalAppComponent) beanFactory.getBean("iportalAppComponent");
	private Integer appId = null;

	public IportalAppResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "HEAD"));
		String appIdStr = (String) request.getAttributes().get("appId");
		// Text from the first dot onward is dropped, so "12.json" becomes "12"; an empty or
		// non-numeric result is rejected with 400.
		if (appIdStr.indexOf('.') != -1) {
			appIdStr = appIdStr.substring(0, appIdStr.indexOf('.'));
		}
		try {
			appId = Integer.valueOf(appIdStr);
		} catch (NumberFormatException e) {
			// appIdStr不是合法的数字
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "appId is not numberic!", e);
		}
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public final Object getResourceContent() {
		// 检查资源是否存在
		IportalApp iportalApp = appComponent.getAppById(appId);
		if (iportalApp == null) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND, "resource does not exist.");
		}
		return iportalApp;
	}
}
