/*
 * Serves the collection of interface settings. The constructor loads the current list once, and
 * the other handlers share it: GET returns it sorted, child listing turns each entry into a link
 * to its own resource, and POST validation compares a new setting's name against it. POST adds one
 * decoded InterfaceSetting and answers with its URL. PUT takes a list of interface names, removes
 * those interfaces and logs one operation entry per name.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.management.util.InterfaceSettingComparator;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class InterfaceSettingsResource extends ManagerResourceBase {

	/**
	 * This snapshot is taken at construction, so changes made by this request are not reflected in
	 * it.
	 */
	private List<InterfaceSetting> settings;

	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	private ResourceUtil resourceUtil = new ResourceUtil();

	private static ResourceManager logResourceManager = ManagementResourceUtil.getResourceManager();
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
	static LocLogger logger = LogUtil.getLocLogger(InterfaceSettingsResource.class, logResourceManager);
	static LocLogger operationLogger = LogUtil.getOperationLocLogger(InterfaceSettingsResource.class,operationResourceManager);
	private OperationLogBasicInfo operationLogInfo;

	public InterfaceSettingsResource(Context context, Request request,
                                  Response response) {
		super(context, request, response);
		operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		String[] ops = { "GET", "HEAD", "PUT", "POST" };
		this.setSupportedOperations(util.supportedOperations(ops));
		settings = util.getConfiguration().listInterfaceSettings();
	}

	@Override
	public final PostResult createChild(Object obj) {
		InterfaceSetting interfaceSetting = (InterfaceSetting) obj;
		// A name flagged by hasSpecialSymbols is rejected with 400 before anything is stored.
		if (hasSpecialSymbols(interfaceSetting.name)) {
			throw new HttpException(400, "interfaceName has special symbols.");
		}
		util.getConfiguration().addInterfaceSetting(interfaceSetting);
		PostResult postResult = new PostResult();
		String childUrl = null;
		String url = getRemainingURL();
		postResult.childContent = interfaceSetting;
		// The child URL is the current URL plus a slash and the name. For example, a URL ending in
		// interfaces and a setting named rest give interfaces/rest.
		childUrl = url + "/" + interfaceSetting.name;
		postResult.childUrl = childUrl;
		operationLogger.info(
				operationResourceManager.getMessage("InterfaceSettingsResource.createChild.add", interfaceSetting.name)
				+ operationLogInfo);
		return postResult;
	}

	@Override
	public void update(Object obj) {
		// The PUT body is taken as a list of interface names, matching the serviceSettings entry
		// returned for PUT below.
		List<String> internalNames = (List<String>) obj;
		// All names are removed in one call, and each is then logged separately.
		util.getConfiguration().removeInterfaces(internalNames);
		for (String name : internalNames) {
			operationLogger.info(
					operationResourceManager.getMessage("InterfaceSettingsResource.update.delete", name)
					+ operationLogInfo);
		}
	}

	@Override
	public final Object getRequestEntityObject() {
		// The decoder is picked from the request entity's media type, and it is handed to the
		// shared helper together with the raw text, the method and the InterfaceSetting class.
		Object result = resourceUtil.getRequestEntityObject(
				getAdaptedDecoder(getRequestEntityVariant().getMediaType()),
				getRequest().getEntityAsText(), getRequest().getMethod(),
				util, this, InterfaceSetting.class);
		return result;
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		if (method == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("InterfaceSettingsResource.getRequestEntityParamInfo.argument.null"));
		}
		// POST bodies are described by the fields of InterfaceSetting, PUT uses the named
		// serviceSettings parameter, and other methods get null.
		if (method.equals(Method.POST)) {
			RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
			requestEntityParamInfo.indiscerptible = false;
			requestEntityParamInfo.fieldMapping = getFieldMappingForClass(InterfaceSetting.class);
			return requestEntityParamInfo;
		} else if (method.equals(Method.PUT)) {
			return resourceUtil
					.getPutRequestEntityParamInfo("serviceSettings");
		}
		return null;
	}

	@Override
	public final Object getResourceContent() {
		InterfaceSettingComparator comparator = new InterfaceSettingComparator();
		// Sorting works on the shared snapshot in place, so the order persists for any later use
		// of settings in this request.
		Collections.sort(settings, comparator);
		return settings;
	}

	@Override
	public final boolean isResourceExist() {
		// The collection always exists, even when it holds no settings.
		return true;
	}

	@Override
	public final List<ChildResourceInfo> getChildResourceInfos() {
		List<ChildResourceInfo> childInfoList = null;
		// With no loaded list there are no children, and null rather than an empty list is
		// returned.
		if (settings == null) {
			return null;

		}
		childInfoList = new ArrayList<ChildResourceInfo>();
		for (InterfaceSetting interfaceSetting : settings) {
			String childID = interfaceSetting.name;
			String parentURL = getRemainingURL();
			// Every child is described with the resource config whose ID is component and the type
			// service, along with the prepared error message. The lookup is repeated for each
			// setting.
			String configID = "component";
			ResourceConfig resourceConfig = this.getRestContext().getResourceManager().getAllResourceConfigs().findResourceConfigByID(configID);
			String childType = "service";
			String errorMsg = resourceManager.getMessage("InterfaceSettingsResource.getChildResourceInfos.resourceConfig.notNamedcomponent");
			ChildResourceInfo childInfo = resourceUtil.getChildResourceInfo(childID,parentURL, childType, resourceConfig, errorMsg);
			childInfo.supportedMediaTypes = getSupportedMediaTypes(resourceConfig);
			childInfoList.add(childInfo);

		}
		return childInfoList;
	}

	@Override
	public final void checkRequestEntityObjectValid(Object obj) {
        // A null body is rejected with 400.
        if (obj == null) {
            String errorMessage = resourceManager.getMessage("ManagementRestUtil.argument.null",
                    new String[] { "checkInterfaceSettingValid", "interfaceSetting" });
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errorMessage);

        } else if (obj instanceof InterfaceSetting) {
            // Only an InterfaceSetting reaches these checks; any other non-null entity, such as a
            // PUT list of names, passes unchecked.
            InterfaceSetting interfaceSetting = (InterfaceSetting) obj;
            util.checkInterfaceSettingValid(interfaceSetting);
            // A name already present in the snapshot is rejected with 400, and entries or names
            // that are null are skipped.
            for (InterfaceSetting ifs : settings) {
                if (ifs != null && ifs.name != null
                        && ifs.name.equals(interfaceSetting.name)) {
                    throw new HttpException(
                            Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("InterfaceSettingsResource.checkRequestEntityObjectValid.interfaceSetting.name.Existyet",interfaceSetting.name));
                }
            }
        }
    }

}
