/*
 * Handles the collection of KML styles: GET lists every style in the shared KMLStyleRegistry, POST
 * adds a new one, and PUT is refused with 405. A posted style needs a non-blank ID that no
 * registered style already has. New styles go into the registry first and then, when a config path
 * is set, into the XML file through KMLStyleWriter. The page variables carry the whole list as a
 * JSON string.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.impl.KMLStyleWriter;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.protocols.kml.KMLStyleRegistry;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * KML样式集合资源类
 */
public class KmlStylesResource extends ManagerResourceBase {

	// 自定义样式注册类
	private KMLStyleRegistry styleRegistry = KMLStyleRegistry.getInstance();

	// 样式配置路径
	private String kmlStyleConfigPath = null;

	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	/***
	 * 构造函数
	 * @param context 上下文
	 * @param request 请求
	 * @param response 响应
	 */
	public KmlStylesResource(Context context, Request request, Response response) {
		super(context, request, response);
		buildBaseVariableMap();
		kmlStyleConfigPath = util.getKmlStyleConfigPath();
	}

	private void buildBaseVariableMap() {
		List<String> supportedOperations = util.supportedOperations("GET", "HEAD", "POST");
		setSupportedOperations(supportedOperations);
	}

	@Override
	public final Object getResourceContent() {
		return styleRegistry.getAll();
	}

	@Override
	public final void update(Object object) {
		// The collection as a whole cannot be replaced, so PUT always ends in 405.
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, 
				resourceManager.getMessage("KmlStylesResource.update.noallowed"));
	}

	@Override
	public final PostResult createChild(Object object) {
		Style style = ((Style) object);

		// A null, empty or whitespace-only ID gives a 400 before the registry is consulted.
		if(StringUtils.isBlank(style.getId()) || StringUtils.isEmpty(style.getId())){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, 
				resourceManager.getMessage("KmlStylesResource.checkRequestEntityObjectValid.argument.null"));
		}


		Style curstyle = ((Style) object);
		// A duplicate is reported only when the lookup returns a style and both IDs match ignoring
		// case; for example, posting red when red is registered gives a 400.
		Style bflstyle = styleRegistry.getStyle(((Style) object).getId());
		// 当id相同时认为样式已存在
		if (bflstyle != null && style.getId().equalsIgnoreCase(bflstyle.getId())) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, 
					resourceManager.getMessage("KmlStylesResource.checkRequestEntityObjectValid.existStyle"));

		}
		// 添加到内存的注册表
		styleRegistry.addStyle(style);
		// 更新样式配置文件
		if (kmlStyleConfigPath != null) {
			// The file is written only after the registry already holds the style, so if the
			// writer fails, the style still exists in memory.
			KMLStyleWriter styleWriter = new KMLStyleWriter(kmlStyleConfigPath);
			styleWriter.addStyle(style);
		}
		PostResult result = new PostResult();
		String url = getRemainingURL();
		result.childContent = curstyle;
		// With a request URL ending in /kmlstyles and ID red, the child URL ends in
		// /kmlstyles/red; the posted object is returned as the child content.
		result.childUrl = url + "/" +  style.getId();
		return result;
	}

	@Override
	public final boolean isResourceExist() {
		// The collection always exists, even when the registry holds no styles.
		return true;
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		if (method == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("KmlStylesResource.getRequestEntityParamInfo.argument.null"));
		}
		// Past the null check, no parameter info is described for any method.
		return null;
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, Style.class);
	}

	@Override
	public final void checkRequestEntityObjectValid(Object object) {

		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("KmlStylesResource.checkRequestEntityObjectValid.argument.null"));
		}
		if (!(object instanceof Style)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("KmlStylesResource.checkRequestEntityObjectValid.notStyle"));

		}
	}

	@Override
	public final Map getCustomVariableMap() {
		Map baseVar = super.getCustomVariableMap();
		// The base variables are copied into a new map, so the JSON entry is added only to the
		// copy.
		Map vars = new HashMap();
		vars.putAll(baseVar);
		Object object = getResourceContent();
		List<Style> lst = (List) object;
		String jsonString = null;
		Object styles = new JsonConverter().toFormatedObject(lst);
		if (styles != null) {
			// If the converter returns null, jsonContent is stored as null.
			jsonString = ((JSONArray) styles).toString();
		}
		vars.put("jsonContent", jsonString);
		return vars;
	}
}
