/*
 * Serves the download address of a 3D scene's offline data. The constructor gets the Realspace
 * component, the expected scene name and the full request URL. isResourceExist checks that the
 * scene is listed and has offline data. getResourceContent turns the component's path to that data
 * into a download link under the same services root.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 获取场景数据资源
 *
 */
public class SceneDatasResource extends SimpleResource {
	
	/**
	 * One static localized logger is shared by all instances and built on the default locale.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(SceneDatasResource.class);
	private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");
	
	private Realspace realspaceComponent;
	
	/** 场景名称 */
	private String sceneName;
	
	private String resourceUrl;

	/**
	 * @param context 上下文
	 * @param request 请求对象
	 * @param response 结果对象
	 */
	public SceneDatasResource(Context context, Request request, Response response) {
		super(context, request, response);
		Map3DRestUtil util = new Map3DRestUtil(this);
		this.realspaceComponent = util.getRealspaceComponent();
		this.sceneName = util.getExpectedSceneName(request);
		// resourceUrl stays null when the request or its reference is missing, and
		// getResourceContent then returns the encoded path alone.
		if(null != request && null != request.getResourceRef()){
			this.resourceUrl = request.getResourceRef().toString();
		}
	}

	@Override
	public Object getResourceContent() {
		try {
			String realPath = realspaceComponent.getSceneOfflineDatasPath(sceneName);
			// When no path exists there is no content, and null is returned rather than an error.
			if (null == realPath || "".equals(realPath)) {
				return null;
			} else {
				//中文编码问题
				realPath = URLEncoder.encode(realPath, "utf-8");
				// 取请求地址中 services 之前的部分，拼出下载地址
				if(null !=resourceUrl && resourceUrl.contains("/") && resourceUrl.contains("services")){
					// The prefix ends just before the first "services". For a request path
					// /iserver/services/3D/rest/x the result is
					// /iserver/services/download/<scene>.7z?path=<encoded path>. If the URL lacks
					// "/" or "services", the encoded path alone is returned.
					int instanceEndIndex = resourceUrl.indexOf("services");
					String currentServicePath = resourceUrl.substring(0, instanceEndIndex);
					realPath = currentServicePath + "services/download/"+sceneName + ".7z?path="+realPath;
				}
				return realPath;
			}
		} catch (Exception e) {
			// Encoding and component failures come back as HTTP 500 with the original message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}

	@Override
	public boolean isResourceExist() {
		boolean isSceneOfflineDataExist = false;
		// Without a component the resource reports that it does not exist, after a warning,
		// instead of failing.
		if (null == realspaceComponent) {
			logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
			return false;
		}
		List<String> sceneNames = null;
		try {
			sceneNames = realspaceComponent.getSceneNames();
		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
		if (null == sceneNames) {
			return false;
		} else {
			try {
				// Offline data is checked only for an exact name match, so a scene missing from
				// the list, or a null list, gives false.
				for (String name : sceneNames) {
					if (null != name && name.equals(sceneName)) {
						isSceneOfflineDataExist = realspaceComponent.isSceneOfflineDatasExist(sceneName);
						break;
					}
				}
			} catch (RealspaceException e) {
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
			}
		}

		return isSceneOfflineDataExist;
	}
}
