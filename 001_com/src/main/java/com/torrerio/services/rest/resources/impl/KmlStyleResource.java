/*
 * Handles one KML style addressed by the ID path attribute: GET reads it from the shared
 * KMLStyleRegistry, PUT replaces it and DELETE removes it. The ID is read once in the constructor
 * with its extension stripped, and every handler uses it as the registry key. When a style config
 * path is set, writes and deletes go to the XML file through KMLStyleWriter as well as to the
 * registry. Otherwise only the in-memory registry changes. The page variables list every other
 * style as JSON.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.impl.KMLStyleWriter;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.protocols.kml.KMLStyleRegistry;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * 单个样式资源类
 */
public class KmlStyleResource extends ManagerResourceBase {

	// 请求的样式ID（已去掉后缀）
	private String styleId = null;

	// 自定义样式注册类
	private KMLStyleRegistry styleRegistry = KMLStyleRegistry.getInstance();

	// 样式配置路径
	private String kmlStyleConfigPath;

	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param request 请求
	 * @param response 响应
	 */
	public KmlStyleResource(Context context, Request request, Response response) {
		super(context, request, response);
		buildBaseVariableMap();
		// The ID must be set here, before any handler runs, because content lookup, the existence
		// check and deletion all key on it.
		styleId = readStyleId();
		kmlStyleConfigPath = util.getKmlStyleConfigPath();
	}

	private void buildBaseVariableMap() {
		List<String> supportedOperations = util.supportedOperations("GET", "HEAD", "PUT", "DELETE");
		setSupportedOperations(supportedOperations);
	}

	@Override
	public final Object getResourceContent() {
		return styleRegistry.getStyle(styleId);
	}

	/**
	 * 获取请求资源的Id<br>
	 * 去掉后缀
	 * @return Id
	 */
	private String readStyleId() {
		String styleId = (String) getRequest().getAttributes().get("ID");

		if (styleId.indexOf('.') != -1) {
			// Only the last extension is cut: red.kml gives red and a.b.kml gives a.b; an ID
			// without a dot is used as is.
			styleId = styleId.substring(0, styleId.lastIndexOf('.'));
		}
		return styleId;
	}

	@Override
	public final void update(Object content) {
		Style style = (Style) content;
		//先更新xml
		if (kmlStyleConfigPath != null) {
			KMLStyleWriter kmlStyleWriter = new KMLStyleWriter(kmlStyleConfigPath);
			kmlStyleWriter.update(style);
			List<String> relatedDatasets = new ArrayList<String>();
			// A null dataset array becomes an empty list, so updateRelation is still called and
			// never receives null.
			if (style.relatedDatasets != null) {
				String[] names = style.relatedDatasets;
				for (String name : names) {
					relatedDatasets.add(name);
				}
			}
			kmlStyleWriter.updateRelation(style.getId(), relatedDatasets);

		}
		//将新的style更新到缓存
		styleRegistry.addStyle(style);
	}

	@Override
	public void doDelete() {

		if (kmlStyleConfigPath != null) {
			KMLStyleWriter kmlStyleWriter = new KMLStyleWriter(kmlStyleConfigPath);
			// The stored style is taken from the registry before the registry entry is removed
			// below; the relation entry is removed by ID.
			kmlStyleWriter.remove(styleRegistry.getStyle(styleId));
			kmlStyleWriter.removeRelation(styleId);
		}
		styleRegistry.remove(styleId);
	}

	@Override
	public final boolean isResourceExist() {
		// Existence is decided by the in-memory registry alone, not by the XML file.
		return styleRegistry.getStyle(styleId) != null;
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		if (method == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("KmlStyleResource.getRequestEntityParamInfo.argument.null"));
		}
		// Past the null check, no parameter info is described for any method.
		return null;
	}

	@Override
	public Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, Style.class);
	}

	@Override
	public final void checkRequestEntityObjectValid(Object object) {
		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("KmlStyleResource.checkRequestEntityObjectValid.argument.null"));
		}
		if (!(object instanceof Style)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("KmlStyleResource.checkRequestEntityObjectValid.argument.notStyle"));

		}
	}

	@Override
	public final Map getCustomVariableMap()
	{
		Map vars = super.getCustomVariableMapWithContent();
		List<Style> st = styleRegistry.getAll();
		List<Style> sst = new ArrayList<Style>();
		for(int i = 0;i<st.size();i++){
			Style style = st.get(i);
			// The comparison is case-sensitive, so a style whose ID differs from the requested one
			// only in case stays in the list.
			if(!styleId.equals(style.getId()))
				sst.add(style);
		}
		String jsonString = null;
		Object styles = new JsonConverter().toFormatedObject(sst);
		if (styles != null) {
			// If the converter returns null, kmlStyles is stored as null.
			jsonString = ((JSONArray) styles).toString();
		}
		vars.put("kmlStyles", jsonString);
		return vars;
	}
}
