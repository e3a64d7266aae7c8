/*
 * Answers GET and HEAD with the weight field names of the network dataset named in the request,
 * read through the analyst that the helper exposes.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 交通网络权重字段资源
 */
public class EdgeWeightNamesResource extends ResourceBaseAdapter {

	/**
	 * Field initializers run before the constructor body, so the helper already exists when
	 * setSupportedOperations calls toList on it.
	 */
	private TransportationAnalystRESTUtil util = new TransportationAnalystRESTUtil(this);

	/**
	 * 构造函数
	 * 
	 * @param context Restlet上下文
	 * @param request RESTlet请求对象
	 * @param response Restlet响应对象
	 */
	public EdgeWeightNamesResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.toList(org.restlet.data.Method.GET.getName(),
				org.restlet.data.Method.HEAD.getName()));
	}

	@Override
	public Object getResourceContent() {
		return util.getTransportationAnalyst().getWeightNames(util.getNetworkDataName());
	}
}
