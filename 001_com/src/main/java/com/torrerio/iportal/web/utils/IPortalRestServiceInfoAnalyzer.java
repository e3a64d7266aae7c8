/*
 * Inspects a REST service address to decide what kind of service it exposes and to list its maps
 * or 3D scenes. Every query cuts the address at "?", requests the JSON listing of the root or of a
 * child, and adds the query string back. The service type depends on which known child resources
 * the root listing contains, and the listing methods return null unless that type matches. Each
 * call to getRestSourceType makes its own request, and every request method rewrites the shared
 * queryString field.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceRegisterException;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class IPortalRestServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {
	
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static LocLoggerFactory factory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = factory.getLocLogger(IPortalRestServiceInfoAnalyzer.class);
	/**
	 * Holds the query part of the last split URL, including the leading "?"; each request method
	 * overwrites it, so it reflects only the most recent call.
	 */
	private String queryString = null;
	/**
	 * Maps the child resource config IDs this analyzer supports to service types; its key set also
	 * filters getSupportedResources.
	 */
	private Map<String, SourceType> sourceTypeMap = new HashMap<String, SourceType>();

	public IPortalRestServiceInfoAnalyzer(String linkPage) {
		super(linkPage);
		sourceTypeMap.put("maps", SourceType.MAP);
		sourceTypeMap.put("data", SourceType.DATA);
		sourceTypeMap.put("spatialanalyst", SourceType.SPATIALANALYST);
		sourceTypeMap.put("networkanalyst", SourceType.TRANSPORTATIONANALYST);
		sourceTypeMap.put("traffictransferanalyst", SourceType.TRAFFICTRANSFERANALYST);
		sourceTypeMap.put("realspace", SourceType.REALSPACE);
	}

	@Override
	public List<MapInfo> parseMapInfos() {
		if (!SourceType.MAP.equals(getRestSourceType())) {
			return null;
		}
		List<MapInfo> mapList = new ArrayList<MapInfo>();
		String prefix = StringUtils.substringBefore(linkPage, "?");
		String serviceRoot = StringUtils.removeEnd(prefix, "/");
		queryString = "?" + StringUtils.substringAfter(linkPage, "?");
		try {
			String jsonData = UrlTool.getResourceByUrl(serviceRoot + "/" + "maps" + ".json" + queryString, null);
			List<ChildResourceInfo> childrens = JsonConverter.parseJsonToList(jsonData, ChildResourceInfo.class);
			List<String> mapNameList = new ArrayList<String>();
			for (ChildResourceInfo chiInfo : childrens) {
				mapNameList.add(chiInfo.name);
			}
			for (String mapName : mapNameList) {
				MapInfo mapInfo = new MapInfo();
				mapInfo.mapTitle = mapName;
				// Each map URL is serviceRoot/maps/<name>, and its thumbnail is the
				// entireImage.png under that URL.
				mapInfo.mapUrl = serviceRoot + "/" + "maps/" + mapName;
				mapInfo.mapThumbnail = mapInfo.mapUrl + "/" + "entireImage.png";
				mapList.add(mapInfo);
			}
		} catch (ClientProtocolException e) {
			logger.warn(e.getMessage(), e);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (JSONException e) {
			logger.warn(e.getMessage(), e);
		}

		return mapList;

	}

	@Override
	public boolean isLegal(String linkPageUrl) {
		if (!UrlTool.checkUrlActive(linkPageUrl, null)) {
			throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.UNAVAILABLE, "");
		} else {
			checkServiceLegal(linkPageUrl);
			return true;
		}

	}

	/**
	 * The error type depends on the cause: no supported child or unparsable JSON gives ILLEGAL,
	 * and a failed request gives UNAVAILABLE. ClientProtocolException is caught before IOException
	 * because it is a subclass of it.
	 */
	private void checkServiceLegal(String linkpageURL) {
		try {
			List<ChildResourceInfo> resourceList = getSupportedResources(linkpageURL);
			if (resourceList.size() == 0) {
				throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.ILLEGAL, "");
			}
		} catch (ClientProtocolException e) {
			logger.warn(e.getMessage(), e);
			throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.UNAVAILABLE, e.getMessage(), e);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.UNAVAILABLE, e.getMessage(), e);
		} catch (JSONException e) {
			logger.warn(e.getMessage(), e);
			throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.ILLEGAL, e.getMessage(), e);
		}
	}

	/**
	 * Exactly one supported resource is mapped through sourceTypeMap, so config ID "realspace"
	 * gives REALSPACE. Two or more, even two with the same ID, give COMPONENTSET, and none or any
	 * error falls back to SUPERMAP_REST.
	 */
	public SourceType getRestSourceType() {
		try {
			List<ChildResourceInfo> resourceList = getSupportedResources(linkPage);
			if (resourceList.size() == 1) {
				return sourceTypeMap.get(resourceList.get(0).resourceConfigID);
			} else if (resourceList.size() > 1) {
				return SourceType.COMPONENTSET;
			}
		} catch (ClientProtocolException e) {
			logger.warn(e.getMessage(), e);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (JSONException e) {
			logger.warn(e.getMessage(), e);
		}
		return SourceType.SUPERMAP_REST;
	}

	/**
	 * Requests <root>.json with the query string kept and keeps, in listed order, the children
	 * whose resourceConfigID is a key of sourceTypeMap. A blank response yields an empty list
	 * rather than an error.
	 */
	private List<ChildResourceInfo> getSupportedResources(String linkpageURL) throws ClientProtocolException, IOException, JSONException {
		List<ChildResourceInfo> supportedResource = new ArrayList<ChildResourceInfo>();
		String prefix = StringUtils.removeEnd(StringUtils.substringBefore(linkpageURL, "?"), "/");
		queryString = "?" + StringUtils.substringAfter(linkpageURL, "?");
		String json = UrlTool.getResourceByUrl(prefix + ".json" + queryString, null);
		if (StringUtils.isBlank(json)) {
			return supportedResource;
		}
		List<ChildResourceInfo> childrenList = JsonConverter.parseJsonToList(json, ChildResourceInfo.class);
		Set<String> configIDs = sourceTypeMap.keySet();
		for (ChildResourceInfo config : childrenList) {
			if (configIDs.contains(config.resourceConfigID)) {
				supportedResource.add(config);
			}
		}
		return supportedResource;
	}

	/**
	 * Returns null unless the type is REALSPACE. Otherwise it reads <root>/realspace/scenes.json
	 * and uses each child's path, as given, as the scene URL; errors are logged and an empty list
	 * is returned.
	 */
	public List<ServiceSceneInfo> parseServiceScenes() {
		if (!SourceType.REALSPACE.equals(getRestSourceType())) {
			return null;
		}
		List<ServiceSceneInfo> sceneList = new ArrayList<ServiceSceneInfo>();
		String prefix = StringUtils.substringBefore(linkPage, "?");
		String serviceRoot = StringUtils.removeEnd(prefix, "/");
		queryString = "?" + StringUtils.substringAfter(linkPage, "?");
		try {
			String jsonData = UrlTool.getResourceByUrl(serviceRoot + "/" + "realspace" + "/scenes.json" + queryString, null);
			List<ChildResourceInfo> childrens = JsonConverter.parseJsonToList(jsonData, ChildResourceInfo.class);

			for (ChildResourceInfo chiInfo : childrens) {
				ServiceSceneInfo sceneInfo = new ServiceSceneInfo();
				sceneInfo.sceneName = chiInfo.name;
				sceneInfo.sceneUrl = chiInfo.path;
				sceneList.add(sceneInfo);
			}
		} catch (ClientProtocolException e) {
			logger.warn(e.getMessage(), e);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (JSONException e) {
			logger.warn(e.getMessage(), e);
		}

		return sceneList;
	}

}
