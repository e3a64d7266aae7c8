/*
 * Returns a symbol library by the numeric ID in the "symbolLibID" request attribute. When the
 * library's rootSymbolIconUrl contains the "{ip}:{port}" placeholder, its scheme, port and host
 * are rewritten to match the incoming request. No URL parameters are read.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.components.PlotException;
import com.torrerio.services.components.commontypes.SymbolLib;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 绘标的符号库获取的动态资源。
 */
@Component(interfaceClass = Plot.class)
public class SymbolLibResource extends PlotResourceBase {
	// ~ Constructors
	// -------------------------------------------------------------------------------------------------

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
	public SymbolLibResource(Context context, Request request,
			Response response) {
		super(context, request, response);

		// 静态资源需要限制header允许的方法
		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		this.addSupportedOperations(supportedOperations);

	}

	// ~ Methods
	// --------------------------------------------------------------------------------------------------

	/**
	 * 获取符号库。
	 */
	@Override
	public Object getResourceContent() {
		try {
			String idCache = (String) (this.getRequest().getAttributes()
					.get("symbolLibID"));
			// A format extension is cut at the last dot, so "3.json" gives the ID 3.
			if (idCache.indexOf('.') != -1) {
				idCache = idCache.substring(0, idCache.lastIndexOf('.'));
			}
			// A non-numeric ID throws NumberFormatException, which the PlotException catch below
			// does not handle.
			int id = Integer.parseInt(idCache);

			SymbolLib result = plot.getSymbolLib(id);

			// 替换上述资源中的ip和port为实际的
			if (result.rootSymbolIconUrl.indexOf("{ip}:{port}") != -1) {
				String scheme = result.rootSymbolIconUrl.substring(0,
						result.rootSymbolIconUrl.indexOf("://"));
				if (!scheme.equals(getRequest().getProtocol().getSchemeName())) {
					result.rootSymbolIconUrl = result.rootSymbolIconUrl
							.replace(scheme, getRequest().getProtocol()
									.getSchemeName());
				}

				// 端口替换
				result.rootSymbolIconUrl = HttpUtil
						.replacePortPart(result.rootSymbolIconUrl, getRequest());

				// ip部分替换为实际的
				result.rootSymbolIconUrl = Tool.replaceIPPart(
						result.rootSymbolIconUrl, getRequest().getResourceRef()
								.getHostDomain());
			}

			return result;
		} catch (PlotException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// An empty mapping, since the ID comes from the path rather than from URL parameters.
		return new HashMap<String, Class>();
	}
}
