/*
 * Serves the value-domain information of one dataset in one data source, read-only over GET and
 * HEAD. The constructor resolves the data source name from the request, then the Data component
 * for that source, then the dataset name, and stores all three. isResourceExist and
 * getResourceContent both query the stored component with that pair of names. The write, create
 * and child hooks do nothing or return null, and failures raised by the component while reading
 * content are turned into HTTP errors.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * 基于REST的数据集值域资源
 */
public class DomainResource extends ResourceBase {
	/**
	 * Component resolved from the data source name; both the existence check and the content read
	 * go through it.
	 */
	private Data dataComponent;
	private String datasourceName;
	private String datasetName;
	private DataUtil dataUtil;

	/**
	 * 构造函数,初始化数据集值域资源
	 * 
	 * @param context
	 *            RESTLET context
	 * @param request
	 *            RESTLET request
	 * @param response
	 *            RESTLET response
	 * @throws DataException
	 *             数据异常
	 */
	public DomainResource(Context context, Request request, Response response)
			throws DataException {
		super(context, request, response);

		List<String> supportedMethods = Arrays.asList(
				org.restlet.data.Method.GET.getName(),
				org.restlet.data.Method.HEAD.getName());
		addSupportedOperations(supportedMethods);

		dataUtil = new DataUtil(this);
		// These three lookups must stay in this order: the component lookup needs the data source
		// name, and the dataset name lookup needs the component.
		datasourceName = dataUtil.getDatasourceName(request);
		dataComponent = dataUtil.getDataComponent(datasourceName);
		datasetName = dataUtil.getDatasetName(dataComponent, request);

	}

	@Override
	public boolean isResourceExist() {
		// The initial true is always overwritten, either by the component's answer or by false
		// when the check throws.
		boolean isResourceExist = true;
		try {
			isResourceExist = dataComponent.containsDataset(datasourceName,
					datasetName);
		} catch (DataException e) {
			// A DataException during the check is reported as "does not exist" instead of being
			// propagated.
			isResourceExist = false;
		}
		return isResourceExist;
	}

	public boolean isUpdate() {
		return false;
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	@Override
	public Object getResourceContent() {
		// Errors are mapped by type: IllegalArgumentException gives 400 with its own message,
		// DataException gives 500 and InvalidLicenseException gives 503. For the last two, the
		// text is the localized DATACOMPONENT_ERROR message with the original message as its
		// argument.
		try {
			return dataComponent.getDomainInfos(datasourceName, datasetName);

		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					e.getMessage(), e);
		} catch (DataException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL,
					resourceManager.getMessage(
							DataRestResource.DATACOMPONENT_ERROR,
							new Object[] { e.getMessage() }), e);

		} catch (InvalidLicenseException e) {
			throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
					resourceManager.getMessage(
							DataRestResource.DATACOMPONENT_ERROR,
							new Object[] { e.getMessage() }), e);
		}
	}

	public void update(Object obj) throws HttpException {

	}

	public void doDelete() {
		// ignore
	}

	public void create(Object obj) throws HttpException {
		// ignore
	}

	public PostResult createChild(Object obj) throws HttpException {
		// ignore
		return null;
	}

	public void addResourceContent(Object resourceContent) {
		// ignore
	}

	public Object getChildResourceStatus(String resourceID) {
		// ignore
		return null;
	}

	public boolean isAddContent() {
		return false;
	}

	public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		return null;
	}

	/**
	 * 消息本地化用的资源管理器
	 */
	private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");
}
