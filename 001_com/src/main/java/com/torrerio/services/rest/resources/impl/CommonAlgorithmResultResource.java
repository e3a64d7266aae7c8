/*
 * Base for algorithm result resources that run a computation on the request's parameters.
 * getResourceContent collects the URL parameter map and the subclass's extra parameter map and
 * validates each one. It then merges them into a single map and hands that map to runArithMetic.
 * Subclasses supply the extra parameters and their check.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public abstract class CommonAlgorithmResultResource extends SimpleAlgorithmResultResourceBase {
	private IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory lcf = new LocLoggerFactory(mc);
    /**
     * getClass gives the runtime subclass, so log entries carry the concrete resource's name.
     */
    private LocLogger debugLogger = lcf.getLocLogger(getClass());
    
	public CommonAlgorithmResultResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	public Object getResourceContent() {
		Object result = null;
		try {		
			// Merged map handed to the computation. URL parameters go in first, then extra
			// parameters, so on a shared key the extra value wins.
			Map<String, Object> urlAttParamMap = new HashMap<String, Object>();
			{
				// 获取 url 参数域
				Map<String, Object> params = getUrlParamObject();
				// 检查 url 参数域合法性
				checkUrlParamValid(params);
				// 获取 url 额外参数
				Map<String, Object> urlParameterMap = getAttParamMap();
				// 检查 url 额外参数合法性
				checkUrlAttParamMapValid(urlParameterMap);
				// url 参数
				if (params != null) {
					for (Map.Entry<String, Object> entry : params.entrySet()) {
						urlAttParamMap.put(entry.getKey(), entry.getValue());
					}
				}
				// url 额外参数
				if (urlParameterMap != null) {
					for (Map.Entry<String, Object> entry : urlParameterMap.entrySet()) {
						urlAttParamMap.put(entry.getKey(), entry.getValue());
					}
				}
			}

			// 进行算法操作运算
			result = runArithMetic(urlAttParamMap);			
		} catch (Exception e) {
			// Any exception while reading, checking or computing becomes a 400 Bad Request that
			// carries the original message.
			debugLogger.debug(e.getMessage(), e.getCause());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		
		return result;
	}

	/**
	 * url 额外属性域参数
	 */
	protected abstract Map<String, Object> getAttParamMap();

	/**
	 * 检查 url 额外属性域参数
	 */
	protected abstract void checkUrlAttParamMapValid(Map attParamMap);
}
