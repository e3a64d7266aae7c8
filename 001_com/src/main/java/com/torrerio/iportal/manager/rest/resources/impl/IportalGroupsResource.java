/*
 * Lists groups for GET and HEAD requests through the group component's administrator query. The
 * filter is a GroupSearchParameter built from the URL parameters while the resource is
 * constructed. That prepared parameter is passed unchanged to the component each time content is
 * read.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.UrlTool;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.springframework.context.ApplicationContext;

public class IportalGroupsResource extends IportalResourceBase {
	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	GroupInfoComponent groupInfoComponent = (GroupInfoComponent) beanFactory
			.getBean("groupInfoComponent");
	/**
	 * This empty default is overwritten in the constructor, because field initializers run before
	 * the constructor body.
	 */
	GroupSearchParameter searchParameter = new GroupSearchParameter();

	public IportalGroupsResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "HEAD"));
		searchParameter = buildGroupSearchParameter();
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public final Object getResourceContent() {
		// 根据请求参数，获取群组列表
		return groupInfoComponent.selectGroupInfosByAdmin(searchParameter);
	}

	// 根据请求参数，构建GroupSearchParameter
	private GroupSearchParameter buildGroupSearchParameter() {
		GroupSearchParameter param = null;
		// UrlTool alone decides how the request's URL parameters map onto the group filter.
		param = UrlTool.buildGroupParam(this.getURLParameter());
		return param;
	}
}
