/*
 * Exposes the component settings in the server configuration as a REST collection. The constructor
 * records the request's operation-log info, then loads the configuration and its settings list.
 * GET sorts that list and can filter it by the componentType URL parameter. Child infos link each
 * setting to the "component" resource config. A POST body is decoded as a ComponentSetting and
 * checked for name, type, providers and a unique name before it is added to the configuration. A
 * PUT body is decoded as a list of names, which update removes. Adds and deletes are written to
 * the operation log.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.util.ComponentSettingComparator;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ComponentSettingsResource extends ManagerResourceBase{	
	
	private List<ComponentSetting> componentSettings;
	private final static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	/**
	 * URL parameter name that getResourceContent uses to filter settings by type.
	 */
	private final static String componentTypeKey = "componentType";
	/**
	 * Comes from the same call as resourceManager; this one feeds the class logger, the other
	 * feeds error messages.
	 */
	private final static ResourceManager sharedResourceManager = ManagementResourceUtil.getResourceManager();
	private final static OperationResourceManager operationResourceManager = ManagementResourceUtil
			.getOperationResourceManager();
	final static LocLogger logger = LogUtil.getLocLogger(ComponentSettingsResource.class, sharedResourceManager);
	final static LocLogger operationLogger = LogUtil.getOperationLocLogger(ComponentSettingsResource.class, operationResourceManager);
	private ServerConfiguration configuration = null;
	private OperationLogBasicInfo opLogBasicInfo;


	public ComponentSettingsResource(Context context, Request request, Response response) {
		super(context, request, response);
		opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
		// Every handler below reads configuration and componentSettings, and configuration starts
		// as null until this runs.
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		//GET PUT POST HEAD
		this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "POST"));
		this.configuration = util.getConfiguration();
		this.componentSettings = this.configuration.listComponentSettings();
	}
	
	/**
	 * POST 方式创建子资源
	 */
	@Override
	public final PostResult createChild(Object requestObj) {
		// Assumes the POST entity was built as a ComponentSetting by getRequestEntityObject.
		ComponentSetting componentSetting = (ComponentSetting) requestObj;
		//组件名称中包含特殊字符 400
		if (hasSpecialSymbols(componentSetting.name)) {
			throw new HttpException(400, "componentName has special symbols.");
		}
		// Only the configuration is updated here; componentSettings keeps the contents it had when
		// loaded in the constructor.
		this.configuration.addComponentSetting(componentSetting);
		
		String log = operationResourceManager.getMessage("ComponentSettingsResource.createChild.add", componentSetting.name);
		operationLogger.info(log + opLogBasicInfo);
		
		PostResult result = new PostResult();
		String remainingUrl = this.getRemainingURL();
		result.childContent = componentSetting;
		// With remaining URL R and name comp1, the child URL is R/comp1.
		result.childUrl = remainingUrl + "/" + componentSetting.name;
		return result;
	}
	
	/**
	 * 删除指定的资源
	 * @param ids
	 */
	@Override
	public void update(Object ids) {
		List<String> deletedComponents = (List<String>) ids;
		// The names are removed in one call, then one log line is written per list entry.
		this.configuration.removeComponents(deletedComponents);
		for (String name : deletedComponents) {
			String operation = operationResourceManager.getMessage("ComponentSettingsResource.update.delete", name);
			operationLogger.info(operation + opLogBasicInfo);
		}
	}

	@Override
	public final Object getRequestEntityObject() {
		
		Object requestObject = null;
		//获取请求实体的类型对应的解码器
		Decoder decoder = this.getAdaptedDecoder(this.getRequestEntityVariant().getMediaType());
		//获取请求实体的内容
		String content = getRequest().getEntityAsText();
		try {
			// A PUT body becomes the list of names handed to update; any other method builds a
			// ComponentSetting through util.
			if (getRequest().getMethod().equals(Method.PUT)) {
				//反序列化请求体
				requestObject = decoder.toList(content, String.class);
			} 
			else {
				//创建POST请求实体的对象
				requestObject = util.getRequestEntityObject(this, ComponentSetting.class);
			}
		} catch (Exception e) {
			// Decode failures are logged and swallowed, so the method returns null; a null entity
			// is what checkRequestEntityObjectValid rejects with a 400.
			LogUtil.logException(logger, e);
		}
		return requestObject;
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		// A null method fails fast with a localized IllegalArgumentException instead of a
		// NullPointerException on the next line.
		if (method == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("ComponentSettingsResource.getRequestEntityParamInfo.argument.null"));
		}
		
		if (method.equals(Method.POST)) {
			//只能接受POST
			RequestEntityParamInfo result = new RequestEntityParamInfo();
			result.indiscerptible = false;
			result.fieldMapping = getFieldMappingForClass(ComponentSetting.class);
			return result;
		}
		return null;
	}

	@Override
	public final Object getResourceContent() {
		//组件名称 排序
		ComponentSettingComparator comparator = new ComponentSettingComparator();
		// Sorting happens in place before filtering, so the filtered result keeps the comparator's
		// order.
		Collections.sort(componentSettings, comparator);
		Map urlVariableMap = getURLParameter();
		// With no componentType parameter, the whole sorted list is returned.
		if (urlVariableMap == null || !urlVariableMap.containsKey(componentTypeKey)){
			//组件配置属性信息列表
			return componentSettings;
		}
		String componentType = (String) urlVariableMap.get(componentTypeKey);
		//组件类型 指定
		List<ComponentSetting> indicativeComponenets = new ArrayList<ComponentSetting>();
		for (ComponentSetting setting : componentSettings) {
			// Matching ignores case, so componentType=MAP selects settings whose type is "map".
			if (setting.type.equalsIgnoreCase(componentType)) {
				indicativeComponenets.add(setting);
			}
		}
		return indicativeComponenets;
	}

	public final List<ChildResourceInfo> getChildResourceInfos() {
		if (this.componentSettings == null) {
			return null;
		}
		// An empty settings list yields an empty result without looking up the resource config.
		java.util.List<ChildResourceInfo> childResourceInfos = new java.util.ArrayList<ChildResourceInfo>();
		//组件配置属性信息列表
		for (ComponentSetting componentSetting : this.componentSettings) {
			//获取ComponentSetting名字和URL（Name，path，resourceConfigID，resourceType）
			ChildResourceInfo info = new ChildResourceInfo();
			info.name = componentSetting.name;
			info.path = getRemainingURL() + "/" + componentSetting.name;
			info.resourceConfigID = "component";
			// The "component" config is looked up again for every setting; if it is missing, the
			// request fails with a 500.
			ResourceConfig resourceConfig = getRestContext().getResourceManager().getAllResourceConfigs()
					.findResourceConfigByID("component");
			//"component" 资源类型不存在
			if (resourceConfig == null) {
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager
						.getMessage("ComponentSettingsResource.getChildResourceInfos.resourceConfig.notNamedcomponent"));
			}
			info.supportedMediaTypes = getSupportedMediaTypes(resourceConfig);
			info.resourceType = resourceConfig.getResourceType();
			childResourceInfos.add(info);
		}
		return childResourceInfos;
	}

	@Override
	public Map getCustomVariableMap() {
		// Adds the interfaces, providers and provider sets to the template variables.
		Map customVariableMap = super.getCustomVariableMap();
		ResourceUtil resourceUtil = new ResourceUtil();
		resourceUtil.setInterfaces(customVariableMap, util);
		resourceUtil.setProviders(customVariableMap, util);
		resourceUtil.setProviderSets(customVariableMap, util);
		return customVariableMap;
	}

	public final void checkRequestEntityObjectValid(Object obj) {
		if (obj == null) {
			// A null entity, for example from a failed decode, is reported as a 400.
			HttpException exp = new HttpException(resourceManager.getMessage("ComponentSettingsResource.checkRequestEntityObjectValid.argument.null"));
			exp.setErrorStatus(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST);
			throw exp;
		} else if (obj instanceof ComponentSetting) {
			ComponentSetting componentSetting = (ComponentSetting) obj;
			String componentName = componentSetting.name;
			//组件名 null
			if (componentName == null || componentName.equals("")) {
				//POST请求命令错误
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage("ComponentSettingsResource.checkRequestEntityObjectValid.componentSetting.name.null"));
			}
			//组件类型  null
			if (componentSetting.type == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resourceManager
						.getMessage("ComponentSettingsResource.checkRequestEntityObjectValid.componentSetting.type.null"));
			}
			//组件提供商  null
			if (componentSetting.providers == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage("ComponentSettingsResource.checkRequestEntityObjectValid.componentSetting.providers.null"));
			}
			//已存在该名字的组件
			for (ComponentSetting cs : this.componentSettings) {
				if (cs != null && cs.name != null && cs.name.equals(componentName)) {
					//POST请求命令错误
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
							.getMessage("ComponentSettingsResource.checkRequestEntityObjectValid.componentSetting.name.Existyet", componentSetting.name));
				}
			}
		}
	}
}
