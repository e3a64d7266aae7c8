/*
 * Serves a plot symbol's drawing data for GET and HEAD requests. getResourceContent has the base
 * class decode the URL parameters listed in createArithParamClassMappings. buildGraphicObject
 * copies the values that are present into a GetGraphicObjectParameter and asks the shared plot
 * component for the graphic object. When a dynamicToken parameter is given, the result is wrapped
 * in a GraphicObjectResourceContent that carries the lowercase hex MD5 digest of that token.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.components.PlotException;
import com.torrerio.services.components.commontypes.GeoGraphicObject;
import com.torrerio.services.components.commontypes.GetGraphicObjectParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.GraphicObjectResourceContent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 绘标图形对象获取的静态资源。
 */
@Component(interfaceClass = Plot.class)
public class GraphicObjectResource extends PlotResourceBase {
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
	public GraphicObjectResource(Context context, Request request,
			Response response) {
		super(context, request, response);

		// 静态资源需要限制header允许的方法
		List<String> supportedOperations = new ArrayList<String>();
		// Only read methods are allowed, because this resource never changes state.
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		this.addSupportedOperations(supportedOperations);

	}

	// ~ Methods
	// --------------------------------------------------------------------------------------------------

	/**
	 * 获取绘标的绘制信息。
	 */
	@Override
	public Object getResourceContent() {

		try {
			// When the URL has parameters, every mapped key is present in the map, with null for
			// any that are absent. With no URL parameters the map is empty, so every lookup
			// returns null.
			Map param = this.getUrlParamObject();

			return buildGraphicObject(param);
		} catch (Exception e) {
			// Any exception is rewrapped as 400 here. That includes the HttpException with status
			// 500 that buildGraphicObject throws for plot or digest failures.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
	}

	private void checkRequiredParams(Map param){
		if (param.get("libID") == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,message.getMessage("libID is null"));
		}
		if (param.get("code") == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,message.getMessage("code is null"));
		}
	}
	/**
	 * 构建要素实体的特殊结构部分
	 * 
	 * @param param
	 *            要素类
	 * @return 要素实体
	 */
	private Object buildGraphicObject(Map param) {
		// A null map gives a null body instead of an error.
		if (param == null) {
			return null;
		}


		try {
			GeoGraphicObject graphicObject = null;
			GetGraphicObjectParameter params = new GetGraphicObjectParameter();
			// If both keys are missing, libID 0 and code 24 are used, which also covers a request
			// with no parameters at all. If exactly one is missing, an empty GeoGraphicObject is
			// returned instead.
			if (param.get("libID") == null
					&& param.get("code") == null) {
				params.libID = 0;
				params.code = 24;
			} else if (param.get("libID") == null
					|| param.get("code") == null) {
				return new GeoGraphicObject();

			} else {
				// These casts expect the decoder to return a boxed Integer for int.class. A
				// ClassCastException is not caught below, so getResourceContent reports it as 400.
				params.libID = (Integer) param.get("libID");
				params.code = (Integer) param.get("code");
			}
			if (param.get("inputPoints") != null) {
				params.inputPoints = (Point2D[]) param.get("inputPoints");
			}
			if (param.get("symbolRank") != null) {
				params.symbolRank = (Integer) param.get("symbolRank");
			}
			if (param.get("negativeImage") != null) {
				params.negativeImage = (Boolean) param.get("negativeImage");
			}
			if (param.get("surroundLineType") != null) {
				params.surroundLineType = (Integer) param
						.get("surroundLineType");
			}
			if (param.get("subSymbols") != null) {
				params.subSymbols = (int[]) param.get("subSymbols");
			}
			if (param.get("scaleValues") != null) {
				params.scaleValues = (double[]) param.get("scaleValues");
			}
			if (param.get("scalePoints") != null) {
				params.scalePoints = (Point2D[]) param.get("scalePoints");
			}
			if (param.get("newScalePoint") != null) {
				params.newScalePoint = (Point2D) param.get("newScalePoint");
			}
			if (param.get("newScalePointIndex") != null) {
				params.newScalePointIndex = ((Integer) param
						.get("newScalePointIndex")).intValue();
			}
			// Every optional field left unset keeps whatever default GetGraphicObjectParameter
			// gives it.
			graphicObject = plot.getGraphicObject(params);
			if(param.get("dynamicToken") != null){
				
				String dynamicToken = (String)param.get("dynamicToken");
				
				GraphicObjectResourceContent graphicContent = new GraphicObjectResourceContent(graphicObject);
				
				//MD5摘要
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				
				// getBytes() uses the platform default charset, so the digest of a non-ASCII token
				// depends on the server's encoding.
				byte[] bt = md5.digest(dynamicToken.getBytes());
				StringBuffer sb = new StringBuffer();
				
				// Each of the 16 digest bytes becomes two hex characters, giving a 32-character
				// string.
				for(int offset = 0; offset < bt.length; offset ++) {
					sb.append(byteToHex(bt[offset]));
				}
				graphicContent.dynamicToken = sb.toString();
			
				// The caller then receives the wrapper, which holds both the graphic object and
				// the digest.
				graphicObject = graphicContent;
			}
			
			return graphicObject;
		} catch (PlotException e) {
			// Plot failures and a missing MD5 provider map to 500 here, but the outer catch in
			// getResourceContent converts them to 400.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL,e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL,e.getMessage(), e);
		}
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> paramClassMappings = new HashMap<String, Class>();

		// Only the keys in this map are read from the URL, each decoded to the class given. Any
		// other URL parameter is ignored.
		paramClassMappings.put("libID", int.class);
		paramClassMappings.put("code", int.class);
		paramClassMappings.put("inputPoints", Point2D[].class);
		paramClassMappings.put("symbolRank", int.class);
		paramClassMappings.put("negativeImage", boolean.class);
		paramClassMappings.put("surroundLineType", int.class);
		paramClassMappings.put("subSymbols", int[].class);
		paramClassMappings.put("scaleValues", double[].class);
		paramClassMappings.put("scalePoints", Point2D[].class);
		paramClassMappings.put("newScalePoint", Point2D.class);
		paramClassMappings.put("newScalePointIndex", int.class);
		paramClassMappings.put("dynamicToken", String.class);

		return paramClassMappings;
	}

	private String byteToHex(byte b) {

		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a",
				"b", "c", "d", "e", "f" };

		// Negative bytes are shifted into 0..255 before they are split into two hex digits. For
		// example, b = -1 gives n = 255, then d1 = 15 and d2 = 15, so the result is "ff"; b = 10
		// gives "0a".
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}

		int d1 = n / 16;
		int d2 = n % 16;
		return hex[d1] + hex[d2];
	}

}
