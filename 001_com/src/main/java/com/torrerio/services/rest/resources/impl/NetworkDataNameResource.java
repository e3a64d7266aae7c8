/*
 * Represents one network dataset named by the "networkDataName" URL attribute and lists its
 * analysis child resources. getRealNetworkDataName decodes that attribute and maps it to the real
 * dataset name, which both isResourceExist and getRealtimeResourceStatus use.
 * getRealtimeResourceStatus builds the content from the dataset's weight names, turn weight names
 * and projection. getChildResourceInfos picks child entries from all registered resource configs,
 * while the creation and add-content hooks return null or false, or do nothing.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.resources.StaticResource;
import com.torrerio.services.rest.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;

public class NetworkDataNameResource extends StaticResource {

	private TransportationAnalystRESTUtil analystUtil;
	public NetworkDataNameResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		analystUtil= new TransportationAnalystRESTUtil(this);
		List<String> supportedOperations= new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		this.addSupportedOperations(supportedOperations);
		
	}

	protected Map<String, String> createExtraChildResourceTypeMapping() {
		// Each entry maps a child name to an identical type name.
		Map<String, String> extraMappings = new HashMap<String, String>();
		extraMappings.put("path", "path");
		extraMappings.put("closestFacility","closestFacility");
		extraMappings.put("tspPath","tspPath");
		extraMappings.put("mtspPath","mtspPath");
		extraMappings.put("serviceArea","serviceArea");
		extraMappings.put("weightMatrix","weightMatrix");
		extraMappings.put("edgeWeight","edgeWeight");
		extraMappings.put("turnNodeWeight","turnNodeWeight");
		extraMappings.put("location", "location");
		extraMappings.put("upstreamcirticalfaclilities","upstreamcirticalfaclilities");
		extraMappings.put("downstreamcirticalfaclilities","downstreamcirticalfaclilities");
		extraMappings.put("burst", "burst");
		extraMappings.put("connectedEdges", "connectedEdges");
		extraMappings.put("traceUp", "traceUp");
		extraMappings.put("traceDown", "traceDown");
		return extraMappings;
	}

	@Override
	public boolean isResourceExist() {
		String[] networkDataNames = analystUtil
				.getTransportationAnalyst()
				.getNetworkDataNames();
		// A null or empty list of network data names means no dataset can match, so the resource
		// is absent.
		if (networkDataNames == null || networkDataNames.length == 0) {
			return false;
		}
		return Arrays.asList(networkDataNames).contains(getRealNetworkDataName());
	}
	
	/**
	 * 获取URL中解码后的网络数据集对应的真实数据集名
	 * */
	private String getRealNetworkDataName() {
		Object object = getRequest().getAttributes().get("networkDataName");
		String name = object.toString();
		// URL-decodes the attribute, for example "Road%20Net" becomes "Road Net", before mapping
		// it to the stored dataset name.
		name = Reference.decode(name);
		return analystUtil.getRealDatasetName(name);
	}
	@Override
	public List<ChildResourceInfo> getChildResourceInfos() {
		// The base list is not used; the result is built only from the config IDs listed in
		// extraName.
		super.getChildResourceInfos();
		List<String> extraName = Arrays.asList("path","closestFacility",
				"tspPath","mtspPath","location","serviceArea","weightMatrix","edgeWeight","turnNodeWeight","model",
				"downstreamCirticalFaclilities","upstreamCirticalFaclilities","burst","connectedEdges","traceDown","traceUp");

		List<ChildResourceInfo> infos = new ArrayList<ChildResourceInfo>();
		ResourceConfigList configs = this.getRestContext().getResourceManager().getAllResourceConfigs();
		if (configs != null && configs.size() > 0) {
			for (int i = 0; i < configs.size(); i++) {
				ResourceConfig config = configs.get(i);
				// Only the first URL template of each config is looked at, and a config whose
				// first template is empty is skipped.
				String urlTemplate = config.getUrlTemplates().get(0);
				if (urlTemplate != null && !urlTemplate.equals("")) {
					//只有配置ID在上述资源名列表中的资源才作为子资源
					if (extraName.contains(config.getConfigID())) {
						// Matching uses the untrimmed ID, while the name and path use the trimmed
						// one.
						String configId = config.getConfigID().trim();
						ChildResourceInfo info = new ChildResourceInfo();
						info.name = configId;
						// Weight children sit under a forms segment, as in "<remaining
						// URL>/forms/edgeWeight". Other children use the lower-cased ID, so
						// "closestFacility" becomes "<remaining URL>/closestfacility".
						if(configId.equals("turnNodeWeight") || configId.equals("edgeWeight"))
						{
							info.path = this.getRemainingURL() + "/forms/" + configId;
						}
						else{
							info.path = this.getRemainingURL() + "/" + configId.toLowerCase();// 资源名必须小写
						}
						info.resourceConfigID = config.getConfigID();
						info.resourceType = config.getResourceType();
						info.supportedMediaTypes = this.getSupportedMediaTypes(config);

						infos.add(info);
					}
				}
			}
		}
		// Returns the list in the order produced by HttpUtil.sortChildResourceInfos.
		return HttpUtil.sortChildResourceInfos(infos);	
		}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	public void checkRequestEntityObjectValid(Object object) throws HttpException {
		
	}

	public PostResult createChild(Object object) throws HttpException {
		return null;
	}

	public Object getChildResourceStatus(String childResourceUrl) {
		return null;
	}

	public void addResourceContent(Object content) {
		
	}

	public boolean isAddContent() {
		return false;
	}

	protected boolean isResourceExistForRealtime() {
		return false;
	}

	protected Object getRealtimeResourceStatus() {
		// All three lookups use the same decoded and mapped dataset name.
		NetworkDataContent dataContent= new NetworkDataContent();
		TransportationAnalyst analyst = analystUtil.getTransportationAnalyst();
		String realDatasetName= getRealNetworkDataName();
		dataContent.weightNames = analyst.getWeightNames(realDatasetName);
		dataContent.turnWeightFieldNames=analyst.getTurnWeightNames(realDatasetName);
		dataContent.prj = analyst.getNetworkDataPrj(realDatasetName);
		return dataContent;
	}

	public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		return null;
	}

	
	
}
