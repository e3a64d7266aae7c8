/*
 * Supplies the cluster's controversial info list as the result of runArithMetic, the computation
 * hook declared by the parent resource. The cluster is read from the RestContext under the shared
 * key, and null is returned when no cluster is registered.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.rest.RestContext;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * Controversial资源对象
 *
 */
public class ControversialResource extends AvailableAndControversialResource {

	/**
	 * 构造Controversial资源对象
	 * 
	 * @param context Rest的上下文对象
	 * @param request 请求信息
	 * @param response 回复信息
	 */
	public ControversialResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected Object runArithMetic(Map<String, Object> arithParams) {
		RestContext restCtx = this.getRestContext();
		Cluster cluster = (Cluster) restCtx.get(Constants.cluserKey);
		if (cluster == null) {
			return null;
		}
		return cluster.getControversialInfoList();
	}

}
