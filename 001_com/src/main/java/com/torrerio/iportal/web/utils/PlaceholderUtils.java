/*
 * Swaps URL placeholders in portal entities. Before an entity is returned,
 * LOCAL_DIRECTORY_SERVICE_PLACEHOLDER is replaced with the root URL built from the current
 * request. Before an entity is stored, local URLs are turned back into that placeholder. Each
 * public request-taking method computes the root URL and delegates to an (entity, oldValue,
 * newValue) overload, which walks nested lists and calls replacePlaceholderText on each URL field,
 * changing the objects in place. When ServiceProxiedUrlUtils reports a non-blank proxy port, a
 * second pass replaces PROXY_SERVICE_ROOT_PLACEHOLDER_STR with the proxy root for that server
 * name. Only the logger and its resource manager are shared state.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

/**
 * 处理服务中的占位符，返回服务前需要将地址中的占位符替换为实际的地址，
 * 初始化设中服务时需要把地址中的实际地址替换回占位符 {@value #LOCAL_DIRECTORY_SERVICE_PLACEHOLDER}
 * 
 */
public class PlaceholderUtils {
	public static final String LOCAL_DIRECTORY_SERVICE_PLACEHOLDER = "${iportalDirectoryServicesRootUrl}";
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(PlaceholderUtils.class, resourceManager);
	public static final String PROXY_SERVICE_ROOT_PLACEHOLDER_STR = "${iportalProxyServiceRoot}";

	/**
	 * Changes serviceInfo in place and returns the same object; serviceInfo itself must be
	 * non-null. linkPage, map and scene URLs get every occurrence replaced.
	 */
	public ServiceInfo replaceServiceInfoPlaceholder(ServiceInfo serviceInfo, String oldValue, String newValue) {
		
		// 处理ServiceInfo的linkPage
		serviceInfo.linkPage = replacePlaceholderText(serviceInfo.linkPage, oldValue, newValue);
		// 处理ServiceInfo的metadata

		if (serviceInfo.metadata != null && serviceInfo.metadata.getDistInfo() != null && serviceInfo.metadata.getDistInfo().getOnLineSrc() != null) {
			String url = serviceInfo.metadata.getDistInfo().getOnLineSrc().getLinkage();
			// Unlike the other fields, the metadata linkage uses replaceOnce, so only its first
			// occurrence of oldValue changes.
			serviceInfo.metadata.getDistInfo().getOnLineSrc().setLinkage(StringUtils.replaceOnce(url, oldValue, newValue));
			
		}// end of metadata
		
		// 处理ServiceInfo的mapInfos
		List<MapInfo> mapInfos = serviceInfo.mapInfos;
		// A null or empty list is skipped; the map URL and thumbnail of each entry are rewritten.
		if(mapInfos != null && mapInfos.size()>0){
			for (MapInfo mapInfo : mapInfos) {
				mapInfo.mapUrl = replacePlaceholderText(mapInfo.mapUrl, oldValue, newValue);
				mapInfo.mapThumbnail = replacePlaceholderText(mapInfo.mapThumbnail, oldValue, newValue);
			}
		}
		// 处理ServiceInfo的serviceSceneInfo
		List<ServiceSceneInfo> scenes = serviceInfo.scenes;
		if(scenes!=null&&scenes.size()>0){
			for (ServiceSceneInfo serviceSceneInfo : scenes) {
				serviceSceneInfo.sceneUrl = replacePlaceholderText(serviceSceneInfo.sceneUrl, oldValue, newValue);
			}
		}
		return serviceInfo;
	}
	/**
	 * Only publishInfo.address is touched, and only when publishInfo is present.
	 */
	public DataItem replaceDataInfoPlaceholder(DataItem dataItem, String oldValue, String newValue){
		if (dataItem.publishInfo != null) {
			dataItem.publishInfo.address = replacePlaceholderText(dataItem.publishInfo.address, oldValue, newValue);
		}
		return dataItem;
	}
	public BasicDirInfo replaceBaseDirInfoPlaceholder(BasicDirInfo dir, String oldValue, String newValue){
		dir.icon = replacePlaceholderText(dir.icon, oldValue, newValue);
		return dir;
	}
	public GroupBasicInfo replaceGroupBaseInfoPlaceholder(GroupBasicInfo group, String oldValue, String newValue){
		group.icon = replacePlaceholderText(group.icon, oldValue, newValue);
		return group;
	}
	/**
	 * Rewrites each map's thumbnail and every layer URL; a null or empty list is returned as
	 * given.
	 */
	public List<ViewerMap> replaceViewerMapPlaceholder(List<ViewerMap> viewerMaps, String oldValue, String newValue){
		if(viewerMaps!=null&&viewerMaps.size()>0){
			for (ViewerMap viewerMap : viewerMaps) {
				viewerMap.thumbnail = replacePlaceholderText(viewerMap.thumbnail, oldValue, newValue);
				List<Layer> layers = viewerMap.layers;
				if(layers!=null&&layers.size()>0){
					for (Layer layer : layers) {
						layer.url = replacePlaceholderText(layer.url, oldValue, newValue);
					}
				}
			}
		}
		return viewerMaps;
	}
	/**
	 * Rewrites linkPage, each map URL and thumbnail, and the entity thumbnail. The proxy pass
	 * below also calls this with the current linkPage as oldValue.
	 */
	private GroupResourceEntity replaceGroupEntityPlaceholder(GroupResourceEntity resourceEntity, String oldValue, String newValue){
		resourceEntity.linkPage = replacePlaceholderText(resourceEntity.linkPage, oldValue, newValue);
		// 处理GroupResourceEntity的mapInfos
		List<MapInfo> mapInfos = resourceEntity.mapInfos;
		if(mapInfos != null && mapInfos.size()>0){
			for (MapInfo mapInfo : mapInfos) {
				mapInfo.mapUrl = replacePlaceholderText(mapInfo.mapUrl, oldValue, newValue);
				mapInfo.mapThumbnail = replacePlaceholderText(mapInfo.mapThumbnail, oldValue, newValue);
			}
		}
		resourceEntity.thumbnail = replacePlaceholderText(resourceEntity.thumbnail, oldValue, newValue);
		return resourceEntity;
	}
	public List<ServiceRootUrl> replaceServiceRootUrlPlaceholder(List<ServiceRootUrl> serviceRootUrls, String oldValue, String newValue){
		if(serviceRootUrls!=null&&serviceRootUrls.size()>0){
			for (ServiceRootUrl rootUrl : serviceRootUrls) {
				rootUrl.rootUrl = replacePlaceholderText(rootUrl.rootUrl, oldValue, newValue);
			}
		}
		return serviceRootUrls;
	}	
	public List<ServiceRootUrl> replaceServiceRootUrlPlaceholder(List<ServiceRootUrl> serviceRootUrls, HttpServletRequest httpServletRequest){
		// The root URL is built before the list is checked, so httpServletRequest must be non-null
		// even when the list is null.
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if(serviceRootUrls!=null&&serviceRootUrls.size()>0){
			replaceServiceRootUrlPlaceholder(serviceRootUrls, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		return serviceRootUrls;
	}
	// ----------------------------------------------------------------------
	/**
	 * 这下面的都是暴露给外部的api，将内容中的占位符替换为实际地址。
	 * @param page
	 * @param httpServletRequest
	 * @return
	 */
	public Page<ServiceInfo> replaceServiceInfoPlaceholder(Page<ServiceInfo> page, HttpServletRequest httpServletRequest) {
		// The request is read before the page is checked, so a null page still needs a non-null
		// request.
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if (page == null || page.content == null) {
			return page;
		}
		for (ServiceInfo servceInfo : page.content) {
			replaceServiceInfoPlaceholder(servceInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		
		return page;
	}
	public Page<DataItem> replaceDataInfoPlaceholder(Page<DataItem> page, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if (page == null || page.content == null) {
			return page;
		}
		for (DataItem dataItem : page.content) {
			replaceDataInfoPlaceholder(dataItem, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		return page;
	}
	
	public Page<GroupBasicInfo> replaceGroupBasicInfoPlaceholder(Page<GroupBasicInfo> page, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if (page == null || page.content == null) {
			return page;
		}
		for (GroupBasicInfo group : page.content) {
			replaceGroupBaseInfoPlaceholder(group, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		
		return page;
	}
	public Page<BasicDirInfo> replaceBasicDirInfoPlaceholder(Page<BasicDirInfo> page, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if (page == null || page.content == null) {
			return page;
		}
		for (BasicDirInfo basicDirInfo : page.content) {
			replaceBaseDirInfoPlaceholder(basicDirInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		return page;
	}
	/**
	 * When basicDirInfos is null the method returns at once, leaving basicDirInfo unchanged too,
	 * even if it is set.
	 */
	public DirectoryInfo replaceDirInfoPlaceholder(DirectoryInfo dirInfo, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if(dirInfo==null||dirInfo.basicDirInfos==null){
			return dirInfo;
		}
		if(dirInfo.basicDirInfo!=null){
			replaceBaseDirInfoPlaceholder(dirInfo.basicDirInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		for (BasicDirInfo basicDirInfo : dirInfo.basicDirInfos) {
			replaceBaseDirInfoPlaceholder(basicDirInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		return dirInfo;
	}
	
	/**
	 * The group resources go through the page overload, which builds the root URL again and also
	 * applies the proxy pass.
	 */
	public GroupInfo replaceGroupInfoPlaceholder(GroupInfo groupInfo, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if(groupInfo==null){
			return groupInfo;
		}
		if(groupInfo.basicInfo!=null){
			replaceGroupBaseInfoPlaceholder(groupInfo.basicInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		replaceGroupResourcePlaceholder(groupInfo.groupResources, httpServletRequest);
		
		return groupInfo;
	}
	public Page<GroupResourceEntity> replaceGroupResourcePlaceholder(Page<GroupResourceEntity> page, HttpServletRequest httpServletRequest){
		// First pass rewrites every entity with the request's root URL; second pass runs only when
		// a proxy port is configured.
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if (page == null || page.content == null) {
			return page;
		}
		List<GroupResourceEntity> contents = page.content;
		
		for (GroupResourceEntity group : contents) {
			replaceGroupEntityPlaceholder(group, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		}
		String port = getProxyPort();
		
		if (StringUtils.isNotBlank(port)) {
			// The proxy root is built from the request's server name and the configured port.
			String replaceValue = ServiceProxiedUrlUtils.getRealProxyServiceRoot(httpServletRequest.getServerName(), port);
			for (GroupResourceEntity resourceEntity : contents) {
				// replaceOnce changes only the first proxy placeholder; a null proxiedUrl stays
				// null.
				resourceEntity.proxiedUrl = StringUtils.replaceOnce(resourceEntity.proxiedUrl, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, replaceValue);
				if (StringUtils.isNotBlank(resourceEntity.proxiedUrl)) {
					// Every occurrence of the current linkPage in the entity's linkPage, map URLs
					// and thumbnail becomes the proxied URL. This must run before linkPage is
					// overwritten on the next line, or the search text would already equal the
					// replacement.
					replaceGroupEntityPlaceholder(resourceEntity, resourceEntity.linkPage, resourceEntity.proxiedUrl);
					resourceEntity.linkPage = resourceEntity.proxiedUrl;
				} else {
					// Without a proxied URL, only the thumbnail's first proxy placeholder is
					// resolved.
					resourceEntity.thumbnail = StringUtils.replaceOnce(resourceEntity.thumbnail, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, replaceValue);
				}
			}
		}
		return page;
	}
	public ServiceInfo replaceServiceInfoPlaceholder(ServiceInfo serviceInfo, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if(serviceInfo==null){
			return serviceInfo;
		}
		replaceServiceInfoPlaceholder(serviceInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		return serviceInfo;
	}
	public Page<ViewerMap> replaceViewerMapPlaceholder(Page<ViewerMap> page, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if (page == null || page.content == null) {
			return page;
		}
		// The list overload changes the page's maps in place, so its return value is not needed.
		replaceViewerMapPlaceholder(page.content, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		String port = getProxyPort();
		if (StringUtils.isNotBlank(port)) {
			String replaceValue = ServiceProxiedUrlUtils.getRealProxyServiceRoot(httpServletRequest.getServerName(), port);
			// This literal equals PROXY_SERVICE_ROOT_PLACEHOLDER_STR.
			replaceViewerMapPlaceholder(page.content, "${iportalProxyServiceRoot}", replaceValue);
		}
		return page;
	}
	public ViewerMap replaceViewerMapPlaceholder(ViewerMap map, HttpServletRequest httpServletRequest){
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		if (map == null) {
			return map;
		}
		// Wraps the single map in a one-element list so the list overload can be reused; the map
		// itself is changed, so returning map carries the edits.
		List<ViewerMap> maps = new ArrayList<ViewerMap>();
		maps.add(map);
		replaceViewerMapPlaceholder(maps, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		String port = getProxyPort();
		if (StringUtils.isNotBlank(port)) {
			String replaceValue = ServiceProxiedUrlUtils.getRealProxyServiceRoot(httpServletRequest.getServerName(), port);
			replaceViewerMapPlaceholder(maps, "${iportalProxyServiceRoot}", replaceValue);
		}
		return map;
	}
	
	
	// ----------------------------------------------------------------------
	/**
	 * 对一个占位符的文本进行替换，返回替换后的文本
	 * @param text
	 * @param oldValue
	 * @param newValue
	 * @return
	 */
	private String replacePlaceholderText(String text, String oldValue, String newValue){
		// Blank text (null, empty or whitespace only) is returned unchanged. Otherwise
		// String.replace swaps every literal occurrence, with no regex; oldValue and newValue must
		// be non-null.
		String newText = text;
		if(StringUtils.isNotBlank(text)){
			newText = text.replace(oldValue, newValue);
		}
		return newText;
	}
	
	
	
	/**
	 * 替换本地服务地址中占位符需要的新的地址
	 * @return
	 */
	public String getDirectoryServicesRootURL(HttpServletRequest httpServletRequest){
		StringBuffer url = new StringBuffer();
		url.append(httpServletRequest.getScheme());
		url.append("://");
		url.append(httpServletRequest.getServerName());
		int port = httpServletRequest.getServerPort();
		if(port!=80){
			url.append(":");
			url.append(port);
		}
		url.append(httpServletRequest.getContextPath());
		url.append(httpServletRequest.getAttribute("com.torrerio.server.host.webapp.baseuri"));
		return url.toString();
	}
	/**
	 * 根据给定的目录服务的根名称，获取目录的服务根url
	 * @param request restlet的request
	 * @param directoryServicesRoot restlet中目录服务的根名称
	 * @return
	 */
	public String getDirectoryServicesRootURL(Request request, String directoryServicesRoot) {
		// Appends "/" and the given root name to the host reference, then the baseuri attribute
		// from the Restlet request.
		String rootURL = request.getHostRef().toString() + "/" + directoryServicesRoot;
		// add baseuri
		Object baseUri = request.getAttributes().get("com.torrerio.server.host.webapp.baseuri");
		rootURL += baseUri;
		return rootURL;
	}
	/**
	 * 替换本地服务地址中占位符需要的新的地址
	 * @param map
	 */
	public void replaceViewerMapWithPlaceholder(HttpServletRequest httpServletRequest, ViewerMap map) {
		// oldValue holds only the context path and baseuri; replaceLocalUrlWithPlaceholder adds
		// protocol, host and port itself.
		String oldValue = getServerContextPath(httpServletRequest);
		// Thumbnails that already hold the placeholder are skipped.
		if (StringUtils.isNotBlank(map.thumbnail) && !map.thumbnail.contains(LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
			map.thumbnail = replaceLocalUrlWithPlaceholder(map.thumbnail, oldValue);
		}

		if (map.layers == null) {
			return;
		}
		for (Layer layer : map.layers) {
			// Layer URLs are not pre-checked. A URL that already starts with the placeholder has
			// no protocol, so URL parsing fails and it comes back unchanged after a warning.
			layer.url = replaceLocalUrlWithPlaceholder(layer.url, oldValue);
		}
	}
	
	/**
	 * Joins the iserver.contextpath system property and the baseuri request attribute, skipping
	 * either one when blank. Example: "/iserver" and "/web" give "/iserver/web"; both blank gives
	 * "". The attribute must be a String or null for the cast to work.
	 */
	private String getServerContextPath(HttpServletRequest httpServletRequest){
		String oldValue = "";
		String contextPaht = System
				.getProperty("iserver.contextpath");
		String baseUri = (String) httpServletRequest
				.getAttribute("com.torrerio.server.host.webapp.baseuri");
		if (StringUtils.isNotBlank(contextPaht)) {
			oldValue += contextPaht;
		}
		if (StringUtils.isNotBlank(baseUri)) {
			oldValue += baseUri;
		}
		return oldValue;
	}
	
	/**
	 * 替换本地服务地址中占位符需要的新的地址
	 * @param sceneInfo
	 */
	public void replaceSceneInfoWithPlaceholder(HttpServletRequest httpServletRequest,SceneInfo sceneInfo){
		// Rewrites thumbnail and url separately, each only when non-blank and not already holding
		// the placeholder.
		String oldValue = getServerContextPath(httpServletRequest);
		if (StringUtils.isNotBlank(sceneInfo.thumbnail) && !sceneInfo.thumbnail.contains(LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
			sceneInfo.thumbnail = replaceLocalUrlWithPlaceholder(sceneInfo.thumbnail, oldValue);
		}
		if(StringUtils.isNotBlank(sceneInfo.url) && !sceneInfo.url.contains(LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)){
			sceneInfo.url = replaceLocalUrlWithPlaceholder(sceneInfo.url, oldValue);
		}
	}
	
	/**
	 * 替换本地服务地址中占位符需要的新的地址
	 * @param sceneInfoAttributes
	 */
	public void replaceSceneAttributesWithPlaceholder(HttpServletRequest httpServletRequest, SceneInfoAttributes sceneInfoAttributes){
		String oldValue = getServerContextPath(httpServletRequest);
		if (StringUtils.isNotBlank(sceneInfoAttributes.thumbnail) && !sceneInfoAttributes.thumbnail.contains(LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
			sceneInfoAttributes.thumbnail = replaceLocalUrlWithPlaceholder(sceneInfoAttributes.thumbnail, oldValue);
		}
	}
	
	/**
	 * 把URL地址中本地服务的地址用占位符替换，方便服务迁移
	 * @param url
	 * @return
	 */
	private String replaceLocalUrlWithPlaceholder(String url , String contextPath){
		// Only null or empty is short-circuited; a whitespace-only URL reaches the parser, fails
		// and is returned after a warning.
		if(StringUtils.isEmpty(url)){
			return url;
		}
		try {
			String newUrl = url;
			URL url2 = new URL(url);
			if (("localhost".equals(url2.getHost())
					|| "127.0.0.1".equals(url2.getHost()) 
					|| Tool.getLocalHostIP().equals(url2.getHost()))
					&& Integer.parseInt(Tool.getLocalPort()) == url2.getPort()) {
				newUrl = StringUtils.replace(url, url2.getProtocol()+"://"+url2.getHost()+":"+url2.getPort()+contextPath, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER);
			}
			return newUrl;
		} catch (MalformedURLException e) {
			// On a parse failure the original URL is kept, so callers never receive null for a
			// non-empty input.
			logger.warn("replace URL with placeholder failed, because "+url+" is malformed.", e);
			return url;
		}
	}
	
	/**
	 * Null-tolerant: a null sceneInfo is returned as null; otherwise thumbnail and url are
	 * rewritten in place.
	 */
	public SceneInfo replaceSceneInfoPlaceholder(SceneInfo sceneInfo, String oldValue, String newValue) {
		if(sceneInfo != null){
			sceneInfo.thumbnail = replacePlaceholderText(sceneInfo.thumbnail, oldValue, newValue);
			sceneInfo.url = replacePlaceholderText(sceneInfo.url, oldValue, newValue);
		}
		return sceneInfo;
	}
	
	public Page<SceneInfo> replaceSceneInfoPlaceholder(Page<SceneInfo> page, HttpServletRequest httpServletRequest) {
		// Unlike most request-taking methods, the null check comes before the root URL is built,
		// so a null page does not touch the request.
		if(page == null || page.content == null){
			return page;
		}
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		// The returned list is discarded; the scenes are changed in place, so page.content already
		// reflects the edits.
		replaceSceneInfoPlaceholder(page.content, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		String port = getProxyPort();
		if (StringUtils.isNotBlank(port)) {
			String replaceValue = ServiceProxiedUrlUtils.getRealProxyServiceRoot(httpServletRequest.getServerName(), port);
			replaceSceneInfoPlaceholder(page.content, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, replaceValue);
		}
		return page;
	}
	public SceneInfo replaceSceneInfoPlaceholder(SceneInfo info, HttpServletRequest httpServletRequest) {
		if (info == null) {
			return info;
		}
		String newValue = getDirectoryServicesRootURL(httpServletRequest);
		// The reassignment yields the same object, because the overload changes and returns its
		// argument.
		info = replaceSceneInfoPlaceholder(info, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, newValue);
		String port = getProxyPort();
		if (StringUtils.isNotBlank(port)) {
			String replaceValue = ServiceProxiedUrlUtils.getRealProxyServiceRoot(httpServletRequest.getServerName(), port);
			info = replaceSceneInfoPlaceholder(info, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, replaceValue);
		}
		return info;
	}
	/**
	 * Returns a new list holding the same scene objects, each changed in place; a null or empty
	 * input list is returned as given.
	 */
	public List<SceneInfo> replaceSceneInfoPlaceholder(List<SceneInfo> sceneInfos, String oldValue, String newValue){
		if (sceneInfos == null || sceneInfos.size() == 0) {
			return sceneInfos;
		}
		List<SceneInfo> newSceneInfos = new ArrayList<SceneInfo>();
		for (SceneInfo sceneInfo : sceneInfos) {
			newSceneInfos.add(replaceSceneInfoPlaceholder(sceneInfo, oldValue, newValue));
		}
		return newSceneInfos;
	}
	/**
	 * Its blank or non-blank result decides whether the proxy pass runs in the methods above.
	 */
	private String getProxyPort() {
		return ServiceProxiedUrlUtils.getProxyPort();
	}
}
