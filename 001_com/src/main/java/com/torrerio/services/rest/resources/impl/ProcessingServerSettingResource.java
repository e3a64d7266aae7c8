/*
 * Reads and changes the distributed analysis settings of the processing server. GET returns the
 * current setting together with whether the Spark master is reachable. For PUT,
 * getRequestEntityObject merges a JSON body field by field over the current setting,
 * checkRequestEntityObjectValid rejects null or wrongly typed input, and update validates the
 * Spark server and output store before handing the setting to the processing server. The three
 * collaborators are fetched once in the constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceManager;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.OutputStoreInfo;
import com.torrerio.machinelearning.commontypes.OutputType;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.ProcessingServerResult;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

public class ProcessingServerSettingResource extends ManagerResourceBase {
	private DistributeAnalystServer processingServer;
	private SparkServerManager sparkServerManager;
	private SpatialDataSourceManager dataSourceManager;
	
	public ProcessingServerSettingResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		addSupportedOperations(Arrays.asList("GET", "PUT"));
		processingServer =  this.util.getProcessingServer();
		dataSourceManager = this.util.getDataStoreServer().getSpatialDataSourceManager();
		sparkServerManager = this.util.getSparkServerManager();
	}
	
	@Override
	public ProcessingServerResult getResourceContent() {
		ProcessingServerResult result = new ProcessingServerResult();
		result.processingSetting = processingServer.getProcessingServerSetting();
		result.connectstate = sparkServerManager.isSparkMasterAvaliable();
		return result;
	}
	
	@Override
	public void update(Object value) {
		if (sparkServerManager == null || sparkServerManager.getSparkServerSetting() ==null) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL,
					resourceManager64.getMessage("ProcessingServerSettingResource.noSparkServer"));
		}
		DistributeAnalysisSetting setting = (DistributeAnalysisSetting) value;
		if(setting.enabled){
			if(!sparkServerManager.getSparkServerSetting().enabled){
				throw new HttpException(Status.SERVER_ERROR_INTERNAL,
						resourceManager64.getMessage("ProcessingServerSettingResource.noSparkServer"));
			}
		}
		validateOutputStoreInfo(setting.outputStoreInfo);
		processingServer.updatePrcessingServerSetting(setting);
	}


	/**
	 * A null outputStoreInfo passes unchecked. Otherwise storageID must be non-blank and name an
	 * existing, editable spatial data store, whose connectionInfo then replaces whatever the
	 * request sent, so the saved connection comes from the data store manager.
	 */
	private void validateOutputStoreInfo(OutputStoreInfo outputStoreInfo){
		if (outputStoreInfo != null){
			if (StringUtils.isBlank(outputStoreInfo.storageID)){
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Spatial DataStore not exist!");
			}
			SpatialDataStoreInfo storeInfo = dataSourceManager.getSpatialDataStoreInfo(outputStoreInfo.storageID);
			if (storeInfo == null){
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Spatial DataStore not exist!");
			}
			if (!storeInfo.editable){
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Spatial DataStore cannot support edit!");
			}
			// 更新connectionInfo
			outputStoreInfo.connectionInfo = storeInfo.connectionInfo;
		}

	}
	
	@Override
	public Object getRequestEntityObject() {
		// Non-JSON bodies go to the base deserializer; JSON bodies are built by hand below.
		if (!getRequestEntityVariant().getMediaType().equals(MediaType.APPLICATION_JSON)) {
			return super.getRequestEntityObject(DistributeAnalysisSetting.class);
		} else {
			if (StringUtils.isEmpty(getRequest().getEntityAsText())) {
				return null;
			}
			DistributeAnalysisSetting setting = new DistributeAnalysisSetting();
			String json = getRequest().getEntityAsText();
			if (null == json) {
				return null;
			} else {
				// Each field absent from the JSON keeps its value from the current setting,
				// fetched here. For example, {"enabled":true,"xmx":"4g"} sets those two and copies
				// workerPort, publishService, referServicesAddress, referToken, outputStoreInfo
				// and defaultOutputType from the stored setting. "enabled" has no fallback:
				// org.json's getBoolean throws JSONException when it is missing or not a boolean.
				JSONObject requestJSON = new JSONObject(json);
				ProcessingServerResult result = new ProcessingServerResult();
				result.processingSetting = processingServer.getProcessingServerSetting();
				result.connectstate = sparkServerManager.isSparkMasterAvaliable();
				setting.enabled = requestJSON.getBoolean("enabled");
				
				if(requestJSON.has("workerPort")){
					Integer workerPortNum = requestJSON.getInt("workerPort");
					if(workerPortNum == null){
						setting.workerPort = result.processingSetting.workerPort;
					}else{
						setting.workerPort = workerPortNum;
					}
				}else{
					setting.workerPort = result.processingSetting.workerPort;
				}
				
				if(requestJSON.has("xmx")){
					String xmx = requestJSON.getString("xmx");
					if(xmx == null){
						setting.xmx = result.processingSetting.xmx;
					}else{
						setting.xmx = xmx;
					}
				}else{
					setting.xmx = result.processingSetting.xmx;
				}
				
				if(requestJSON.has("publishService")){
					Boolean publishService = requestJSON.getBoolean("publishService");
					if(publishService == null){
						setting.publishService = result.processingSetting.publishService;
					}else{
						setting.publishService = publishService;
					}
				}else{
					setting.publishService = result.processingSetting.publishService;
				}
				
				if(requestJSON.has("referServicesAddress")){
					String referServicesAddress = requestJSON.getString("referServicesAddress");
					if(referServicesAddress == null){
						setting.referServicesAddress = "";
					}else{
						setting.referServicesAddress = referServicesAddress;
					}
				}else{
					setting.referServicesAddress = result.processingSetting.referServicesAddress;
				}
				if (requestJSON.has("referToken")) {
					String referToken = requestJSON.getString("referToken");
					if (referToken == null) {
						setting.referToken = null;
					} else {
						setting.referToken = referToken;
					}
				} else {
					setting.referToken = result.processingSetting.referToken;
				}
				if (requestJSON.has("outputStoreInfo")){
					JSONObject outputStoreInfoText = requestJSON.getJSONObject("outputStoreInfo");
					if (outputStoreInfoText == null) {
						setting.outputStoreInfo = null;
					}else{
						// A present outputStoreInfo object replaces the stored one entirely; its
						// connectionInfo is later overwritten in update.
						JsonConverter converter = new JsonConverter();
						OutputStoreInfo info = converter.to(outputStoreInfoText.toString(), OutputStoreInfo.class);
						setting.outputStoreInfo = info;
					}
				}else{
					setting.outputStoreInfo = result.processingSetting.outputStoreInfo;
				}
				if (requestJSON.has("defaultOutputType")){
					String defaultOutputType = requestJSON.getString("defaultOutputType");
					// An empty string keeps the stored type; any other value must exactly match an
					// OutputType constant name, or valueOf throws IllegalArgumentException.
					if(StringUtils.isEmpty(defaultOutputType)){
						setting.defaultOutputType = result.processingSetting.defaultOutputType;
					}else{
						setting.defaultOutputType = OutputType.valueOf(defaultOutputType);
					}
				}else{
					setting.defaultOutputType = result.processingSetting.defaultOutputType;
				}
				
				
				return setting;
			}
		}
	}

	/**
	 * Runs on the parsed body. Null, which an empty JSON body yields, and anything other than a
	 * DistributeAnalysisSetting are rejected with 400.
	 */
	public void checkRequestEntityObjectValid(Object requestObject) {
		if (null == requestObject) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager64.getMessage("ProcessingServerSettingResource.checkRequestEntityObjectValid.argument.null"));
		}
		if (!(requestObject instanceof DistributeAnalysisSetting)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager64.getMessage("ProcessingServerSettingResource.checkRequestEntityObjectValid.param.illegal"));
		}

	}
	/**
	 * Static, so it is initialized when the class loads, before any constructor or method above
	 * uses it.
	 */
	private static ResourceManager resourceManager64 = ManagementResourceUtil.getResourceManager();
}
