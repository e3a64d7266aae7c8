/*
 * Serves the component setting sets stored in the server configuration as a REST collection. The
 * constructor loads the configuration and its list of sets once for each request. GET sorts that
 * list and returns it, and the child links point each named set at the "componentSet" child
 * resource config. A POST body is decoded as a ComponentSettingSetRef, checked, resolved into a
 * ComponentSettingSet, and added both to the configuration and to the held list. update takes a
 * list of set names to remove. Each add, and each deleted name, writes one localized operation-log
 * line that carries the request's basic info.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.ComponentSettingSetRef;
import com.torrerio.services.rest.management.util.ComponentSettingSetComparator;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ComponentSettingSetsResource extends ManagerResourceBase{
	
	private static ResourceManager sharedResourceManager = ManagementResourceUtil.getResourceManager();
	static LocLogger logger = LogUtil.getLocLogger(ComponentSettingSetsResource.class, sharedResourceManager);
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil
			.getOperationResourceManager();	
	/**
	 * Audit logger used only by createChild and update, with messages from the operation resource
	 * manager.
	 */
	static LocLogger operationLogger = LogUtil.getOperationLocLogger(ComponentSettingSetsResource.class, operationResourceManager);
	private ServerConfiguration configuration;
	private List<ComponentSettingSet> componentSettingSets;
	private OperationLogBasicInfo opLogBasicInfo;
	/**
	 * Per-instance message source, used for the error text in checkRequestEntityObjectValid.
	 */
	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();


	public ComponentSettingSetsResource(Context context, Request request, Response response) {
		super(context, request, response);
		// DELETE is not offered, so removal goes through update with a list of names.
		this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "POST"));
		this.configuration = util.getConfiguration();
		// Held for the whole request; createChild appends to it so this view stays in step with
		// the configuration.
		this.componentSettingSets = this.configuration.listComponentSettingSets();
		this.opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
	}

	@Override
	public final Object getResourceContent() {
		ComponentSettingSetComparator comparator = new ComponentSettingSetComparator();
		// Sorts the held list in place and returns that same list object rather than a copy.
		Collections.sort(componentSettingSets, comparator);
		return componentSettingSets;
	}

	@Override
	public Map getCustomVariableMap() {
		Map customMap = super.getCustomVariableMap();
		ResourceUtil resourceUtil = new ResourceUtil();
		resourceUtil.setInterfaces(customMap, util);
		resourceUtil.setComponents(customMap, util);
		return customMap;
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		// Only POST gets parameter info, mapped from ComponentSettingSetRef's fields; any other
		// method, PUT included, gets null.
		if (method.equals(Method.POST)) {
			RequestEntityParamInfo result = new RequestEntityParamInfo();
			//只能接受POST
			result.indiscerptible = false;
			result.fieldMapping = getFieldMappingForClass(ComponentSettingSetRef.class);
			return result;
		}
		return null;
	}

	@Override
	public final Object getRequestEntityObject() {
		ResourceUtil resourceUtil = new ResourceUtil();
		// Decoding is delegated to ResourceUtil, with a decoder chosen by the request's media
		// type, the raw entity text, the request method, and ComponentSettingSetRef as the target
		// type.
		return resourceUtil.getRequestEntityObject(this.getAdaptedDecoder(this.getRequestEntityVariant().getMediaType()),
				this.getRequest().getEntityAsText(), this.getRequest().getMethod(), util, this, ComponentSettingSetRef.class);
	}

	public final List<ChildResourceInfo> getChildResourceInfos() {
		if (this.componentSettingSets == null) {
			return null;
		}
		Map<String, String> urls = new HashMap<String, String>();
		// Null entries and nameless sets are skipped. Names are map keys, so sets sharing a name
		// collapse into one child entry.
		for (ComponentSettingSet cfcs : this.componentSettingSets) {
			if (cfcs != null && cfcs.name != null) {
				urls.put(cfcs.name, "componentSet");
			}
		}
		return getChildResourceInfosForMap(urls);
	}

	public final void checkRequestEntityObjectValid(Object obj) {
		// A null entity becomes a 400 with a localized message. Objects of any other type than
		// ComponentSettingSetRef pass here with no checks.
		if (obj == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage("ManagementRestUtil.checkComponentSettingSetRef.argument.obj.null"));
		} else if (obj instanceof ComponentSettingSetRef) {
			util.checkComponentSettingSetRef(obj, Method.POST);
		}
	}

	@Override
	public final PostResult createChild(Object newComponentSet) {	
		ComponentSettingSetRef ref = (ComponentSettingSetRef) newComponentSet;
		// The name check runs on the set resolved by util, not on the raw ref.
		ComponentSettingSet cfcs = util.getComponentSettingSetByRef(ref);
		//组件配置集名字中包含特殊字符 400
		if (hasSpecialSymbols(cfcs.name)) {
			throw new HttpException(400, "componentSetName has special symbols.");
		}
		// Both stores change only after the name check passes, so a rejected name leaves the
		// configuration and the list untouched.
		this.configuration.addComponentSettingSet(cfcs);
		this.componentSettingSets.add(cfcs);
		PostResult result = new PostResult();
		// With remaining URL R and set name setA, the child URL is R/setA.
		result.childUrl = this.getRemainingURL() + "/" + cfcs.name;
		result.childContent = cfcs;
		String log = operationResourceManager.getMessage("ComponentSettingSetsResource.createChild.add", cfcs.name);
		operationLogger.info(log + opLogBasicInfo);
		return result;
	}
	
	/**
	 * 删除指定的资源
	 * @param ids 组件配置集名称列表
	 */
	@Override
	public void update(Object ids) {
		// All names are removed in one configuration call, then one log line is written per list
		// entry, duplicates included.
		List<String> deletedComponentSet = (List<String>) ids;
		this.configuration.removeComponentSets(deletedComponentSet);
		for (String name : deletedComponentSet) {
			String operation = operationResourceManager.getMessage("ComponentSettingSetsResource.update.delete", name);
			operationLogger.info(operation + opLogBasicInfo);
		}
	}
}
