/*
 * Lists directories for GET and HEAD requests. The filter is a search parameter built from the URL
 * parameters while the resource is constructed. getResourceContent hands that prepared parameter
 * unchanged to the directory component fetched from the bean factory.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.UrlTool;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.springframework.context.ApplicationContext;

public class IportalDirectoriesResource extends IportalResourceBase {
	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	DirectoryInfoComponent directoryInfoComponent = (DirectoryInfoComponent) beanFactory
			.getBean("directoryInfoComponent");
	/**
	 * Field initializers run before the constructor body, so this empty default is always replaced
	 * by the parameter built from the request before getResourceContent can run.
	 */
	DirectorySearchParameter searchParameter = new DirectorySearchParameter();

	public IportalDirectoriesResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "HEAD"));
		searchParameter = buildDirectorySearchParameter();
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public final Object getResourceContent() {
		// 根据请求参数，获取文件夹列表
		return directoryInfoComponent.getDirectories(searchParameter);
	}

	// 根据请求参数，构建DirectorySearchParameter
	private DirectorySearchParameter buildDirectorySearchParameter() {
		DirectorySearchParameter param = null;
		// The conversion of the request's URL parameters into the filter fields is done entirely
		// by UrlTool.
		param = UrlTool.buildDirectoryParam(this.getURLParameter());
		return param;
	}
}
