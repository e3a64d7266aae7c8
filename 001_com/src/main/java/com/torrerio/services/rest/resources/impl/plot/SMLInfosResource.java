/*
 * Lists SML file information for GET and HEAD. getResourceContent decodes the optional start and
 * count URL parameters into fields through applyRangeParams, then passes both to plot.getSMLInfos.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 绘标的SML文件信息方式资源。
 */
@Component(interfaceClass = Plot.class)
public class SMLInfosResource extends PlotResourceBase {
			
	/**
	 * -1 marks a range value that was not given; these are the values sent to plot when the
	 * parameter is absent.
	 */
	private int start = -1;
	private int count = -1;
	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文对象。
	 * @param request
	 *            请求对象。
	 * @param response
	 *            返回对象。
	 */
	public SMLInfosResource(Context context, Request request, Response response) {
		super(context, request, response);

		// 静态资源需要限制header允许的方法
		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		this.addSupportedOperations(supportedOperations);

	}
	
	/**
	 * 获取SML文件信息
	 * 
	 * @return 绘制对象的信息
	 */
	@Override
	public Object getResourceContent(){
		try {
			// Decoding or plot errors are all reported as 500.
			applyRangeParams( getUrlParamObject());
			return plot.getSMLInfos(start, count);
		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}
	
	/**
	 * 应用range参数，来源于URL。
	 * 
	 * @param param
	 *            range参数和值所在的Map。
	 */
	private Object applyRangeParams(Map param) {
		// The return value is always null and the caller ignores it; the effect is only on the
		// start and count fields.
		if (param == null) {
			return null;
		}
		Object tempValue = null;
		try {
			if (param.get("start") != null) {
				// For example, "?start=10&count=5" calls getSMLInfos(10, 5), and only "count=5"
				// calls getSMLInfos(-1, 5).
				start = ((Integer) param.get("start")).intValue();
			}
			if (param.get("count") != null) {
				count = ((Integer) param.get("count")).intValue();
			}

		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
		return tempValue;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> paramClassMappings = new HashMap<String, Class>();

		paramClassMappings.put("start", int.class);
		paramClassMappings.put("count", int.class);

		return paramClassMappings;

	}

}
