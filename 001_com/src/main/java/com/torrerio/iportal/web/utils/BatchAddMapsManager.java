/*
 * Starts a batch harvest of map services and returns the BatchTaskRate that tracks it. A root URL
 * matching iserver/services or iportal/services is split into service root and name and fetched as
 * one JSON object, harvested as a single task; otherwise the JSON array at rootUrl + ".json" is
 * fetched and each element is harvested. Entries are first checked for unsupported services, which
 * end the call with a 400 HttpException.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchAddDataMapSetting;
import com.torrerio.iportal.web.commontypes.BatchAddMapsSetting;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.restlet.data.Status;

public class BatchAddMapsManager {
	
	private static TypedResourceManager<IPortalResource> resourceManager = 
			new TypedResourceManager<IPortalResource>(IPortalResource.class);
	private HarvestMaps harvestMaps = new HarvestMaps();
	/**
	 * Both collaborators can be replaced through the package-private setters below.
	 */
	private GetInstancesTask getInstancesTask = new GetInstancesTask();
	
	void setGetInstancesTask(GetInstancesTask getInstancesTask){
		this.getInstancesTask = getInstancesTask;
	}
	
	void setHarvestMaps(HarvestMaps harvestMaps){
		this.harvestMaps = harvestMaps;
	}
	
	/**
	 * 批量添加到目录
	 * @return 作业的任务进度
	 */
	public BatchTaskRate batchAddMaps(ViewerMapComponent component, BatchAddMapsSetting setting, String address, Boolean requireValidate, String tokenName) {
		
		String rootUrl = setting.rootUrl;
		// 以下逻辑为得到服务名称和服务根地址
		String splitRegex = "(?<=((iserver|iportal)/services/))(.*?/[^/\\.]*)";
		Pattern pattern = Pattern.compile(splitRegex);
		Matcher matcher = pattern.matcher(rootUrl);
		
		if(matcher.find()){
			String serviceName = matcher.group();
			if(StringUtils.isNotBlank(serviceName)){
				int errorCount = 0;
				int taskCount = 1;
				BatchTaskRate batchTaskRate = new BatchTaskRate(taskCount);
				String serviceUrl = rootUrl.substring(0, rootUrl.indexOf(serviceName) - 1);
				
				JSONObject jsonObject = getInstancesTask.getInstanceJSONObject(serviceUrl, serviceName);
				if(jsonObject == null){
					// errorCount is still 0 here, so a failed fetch returns an empty task count,
					// whose rate reads as 1.
					return new BatchTaskRate(errorCount);
				}
				
				//校验服务是否为 不支持 iServer 6R 的服务（地图，或者地图量算）
				checkMapImplObject(jsonObject);
				
				this.harvestMaps.run(component,jsonObject, batchTaskRate, address, null, requireValidate, tokenName);
				
				return batchTaskRate;
			}
		
		}
		
		// A userservices URL without /maps gets /maps appended after any trailing slash is
		// removed, so .../userservices/x/ becomes .../userservices/x/maps.
		if (rootUrl.contains("/userservices/")) {
			rootUrl = StringUtils.removeEnd(rootUrl, "/");
			rootUrl = rootUrl + StringUtils.substringAfter(rootUrl, "/maps");
			if (!rootUrl.contains("/maps")) {
				rootUrl = rootUrl + "/maps";
			}
		}
		
		// A null body, including an IO failure caught in GetInstancesTask, ends the batch with a
		// task count of 0.
		String jsonResult = getInstancesTask.getPermitServiceInstance(rootUrl + ".json", null);
		if (jsonResult == null) {
			return new BatchTaskRate(0);
		}
		JSONArray jsonArray = JSONArray.parseArray(jsonResult);
		int taskCount = jsonArray != null ? jsonArray.size() : 0;
		BatchTaskRate batchTaskRate = new BatchTaskRate(taskCount);

		// With no elements the rate stays at its initial 1, since BatchTaskRate only recomputes it
		// for a nonzero count.
		if (taskCount == 0) {
			return batchTaskRate;
		}

		// Checks run per element, so a 400 thrown for one element propagates after earlier
		// elements were already passed to HarvestMaps.
		for (int i = 0; i < taskCount; i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			if (rootUrl.contains("/userservices/")) {
				//校验 iServer 6R 服务信息
				checkUserServiceObject(jo);
				BatchAddDataMapSetting addSetting = new BatchAddDataMapSetting();
				addSetting.rootUrl = rootUrl;
				addSetting.type = SourceType.MAP;
				this.harvestMaps.run(component, jo, batchTaskRate, address, addSetting, requireValidate, tokenName);
			} else {
				//校验服务是否为 不支持 iServer 6R 的服务（地图，或者地图量算）
				checkMapImplObject(jo);
				this.harvestMaps.run(component, jo, batchTaskRate, address, null, requireValidate, tokenName);
			}
		}
		return batchTaskRate;
	}

	/**
	 * 校验 userservices 服务是否为不支持的 iServer 6R 服务
	 */
	private void checkUserServiceObject(JSONObject jo){
		if (jo == null){
			return ;
		}
		String name = jo.getString("name");
		String path = jo.getString("path");
		// Rejects an entry whose path mentions userservices but that carries no name.
		if (StringUtils.isNotBlank(path) && path.contains("userservices")) {
			if (name == null){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DOES_NOT_SUPPORT_ISERVER_6R_SERVICE));
			}
		}
	}

	/**
	 * 校验地图服务是否为不支持的 iServer 6R 服务
	 */
	private void checkMapImplObject(JSONObject jo){
		if (jo == null){
			return ;
		}
		JSONArray arr = jo.getJSONArray("additions");
		String path = jo.getString("componentType");
		// Rejects an entry whose componentType contains MapImpl but that has no additions array.
		if (StringUtils.isNotBlank(path) && path.contains("MapImpl")) {
			if (arr == null){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DOES_NOT_SUPPORT_ISERVER_6R_SERVICE));
			}
		}
	}
	
	
	/**
	 * Wraps the static fetch helpers so ClientProtocolException and IOException become a null
	 * result.
	 */
	static class GetInstancesTask {
		public String getPermitServiceInstance(String serviceUrl, String serviceName) {
			try {
				return UrlTool.getPermitServiceInstance(serviceUrl, serviceName);
			} catch (ClientProtocolException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}
		public JSONObject getInstanceJSONObject(String serviceUrl, String serviceName) {
			try {
				return ServiceRegisterTools.getInstanceJSONObject(serviceUrl, serviceName);
			} catch (ClientProtocolException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}
	}
}
