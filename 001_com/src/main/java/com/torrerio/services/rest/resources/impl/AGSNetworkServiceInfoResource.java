/*
 * Answers a GET request by asking a network-analysis REST service root for its route, service-area
 * and closest-facility layer names, then fetching each layer's own JSON to group layer names under
 * their network dataset name with a short type label. Each fetch goes through executeRequest,
 * which adds f=json and an optional token to the URL, sets an optional referer header, and closes
 * its client every time. The result is an empty list when no URL parameters arrive, null when the
 * root response contains "error", and otherwise a map that may be only partly filled if parsing
 * fails midway.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * @Description: 获取网络服务的所有网络分析图层
 */
public class AGSNetworkServiceInfoResource extends ManagerResourceBase {

	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	private LocLogger logger = locLoggerFactory.getLocLogger(this.getClass());

	public AGSNetworkServiceInfoResource(Context context, Request request,
										 Response response) {
		super(context, request, response);
		// Only GET is declared, so this resource serves read requests alone.
		this.setSupportedOperations(Arrays.asList("GET"));
	}
	/**
	 *restServiceRootURL 必填
	 *AGSToken 可选（返回401时）
	 *AGSHttpReferer 可选（返回401时）
	 *
	 *返回参数示例：
	 *{
	 "服务根节点名称":{
			"图层名称":"图层类型名称"
		}
	 }
	 *
	 *参数示例：
	 *{
	 *"routeLayers":["RouteLayer1","RouteLayer2","RouteLayer3"],
	 *"serviceAreaLayers":["ServiceAreaLayer1","ServiceAreaLayer2","ServiceAreaLayer3","ServiceAreaLayer4"],
	 *"closestFacilityLayers":["ClosestFacilityLayer1","ClosestFacilityLayer2"]
	 *}
	 */
	@Override
	public Object getResourceContent() {
		List res = new ArrayList();
		//解析参数
		Map parammap = getURLParameter();
		// This early exit returns an empty List, whereas the normal path returns a Map, so callers
		// may receive either shape.
		if(parammap == null || parammap.size() == 0){
			return res;
		}
		String restServiceRootURL = (String) parammap.get("restServiceRootURL");
		String AGSToken = (String) parammap.get("AGSToken");
		String AGSHttpReferer = (String) parammap.get("AGSHttpReferer");

		//获取网络服务信息（路由图层、服务区图层、最近设施图层）
		String response = executeRequest(restServiceRootURL,AGSToken,AGSHttpReferer);

		// This is a plain substring test on the whole body, so the text "error" anywhere, even
		// inside a layer name, makes the method return null.
		if(StringUtils.contains(response, "error")){
			logger.warn(response);
			return null;
		}

		Map map = new HashMap();

		//网络服务信息解析
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getJSONArray throws JSONException when a key is absent; the catch below then returns
			// the map still empty.
			JSONArray routeLayers = jsonObject.getJSONArray("routeLayers");
			JSONArray serviceAreaLayers = jsonObject.getJSONArray("serviceAreaLayers");
			JSONArray closestFacilityLayers = jsonObject.getJSONArray("closestFacilityLayers");

			List<String> layers = new ArrayList<String>();
			layers.addAll(toStringList(routeLayers));
			layers.addAll(toStringList(serviceAreaLayers));
			layers.addAll(toStringList(closestFacilityLayers));

			//遍历网络分析图层，获取图层信息
			for(String layer:layers){
				String url = restServiceRootURL+"/"+layer;
				// Per-layer responses get no "error" check; a body lacking networkDataset or
				// layerName throws, ends the loop, and keeps only the entries built so far.
				String layerInfo = executeRequest(url,AGSToken,AGSHttpReferer);
				JSONObject layerInfoObject = new JSONObject(layerInfo);
				//1.获取服务根节点名称
				JSONObject network = layerInfoObject.getJSONObject("networkDataset");
				String networkName = network.getString("name");
				// Layers sharing a network dataset land in one inner map, and a repeated layerName
				// overwrites the earlier type.
				if(!map.containsKey(networkName)){
					//不存在，创建map
					Map layerNameMap = new HashMap();
					map.put(networkName, layerNameMap);
				}
				//2.获取图层名称、图层类型
				String layerName = layerInfoObject.getString("layerName");
				String type = layerInfoObject.getString("layerType");

				// Unrecognised types map to null and are skipped, but the dataset's inner map was
				// already created, so it may stay empty.
				String typeName = toLayerTypeName(type);
				if(!StringUtils.isBlank(typeName) && !StringUtils.isBlank(layerName) ){
					((Map) map.get(networkName)).put(layerName, typeName);
				}
			}
		} catch (JSONException e) {
			logger.warn(e.getMessage(),e);
		}
		return map;
	}

	public String executeRequest(String restServiceRootURL,String AGSToken,String AGSHttpReferer){
		//3.1创建请求客户端
		Client client = ClientBuilder.newClient();
		try {
		// Encoding happens before the query parameters are appended, so the token value is added
		// without that encoding.
		restServiceRootURL = Tool.encodeURLWithUTF8(restServiceRootURL);
		//3.2添加f=json
		restServiceRootURL = appendQueryParam(restServiceRootURL,"f","json");
		//3.3添加token参数
		restServiceRootURL = appendQueryParam(restServiceRootURL,"token",AGSToken);
		Invocation.Builder builder = client.target(restServiceRootURL).request();
		builder.header("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		//3.4添加referer
		if(StringUtils.isNotBlank(AGSHttpReferer)){
			builder.header("REFERER",AGSHttpReferer );
		}
		//3.5发送http请求
		return builder.method("GET",String.class);
		} finally {
			// Closing in finally releases the client even when the request throws.
			client.close();
		}
	}

	private List<String> toStringList(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	private String toLayerTypeName(String type){
		// Matching ignores case, so "ESRINASERVERROUTELAYER" also yields "RouteLayer".
		if(StringUtils.equalsIgnoreCase(type, "esriNAServerRouteLayer")){
			return "RouteLayer";
		}else if(StringUtils.equalsIgnoreCase(type, "esriNAServerClosestFacilityLayer")){
			return "ClosestFacilityLayer";
		}else if(StringUtils.equalsIgnoreCase(type, "esriNAServerServiceAreaLayer")){
			return "ServiceAreaLayer";
		}
		return null;
	}

	private String appendQueryParam(String baseUrl,String paramName,String paramValue){
		if (StringUtils.isNotBlank(paramValue)&&StringUtils.isNotBlank(paramName)) {
			if (!baseUrl.contains("?")) {
				baseUrl = baseUrl + "?" + paramName + "=" + paramValue;
			} else {
				if (baseUrl.endsWith("?")) {
					baseUrl = baseUrl + paramName+ "=" + paramValue;
				} else {
					baseUrl = baseUrl + "&" + paramName+ "=" + paramValue;
				}
			}
		}
		return baseUrl;
	}

}
