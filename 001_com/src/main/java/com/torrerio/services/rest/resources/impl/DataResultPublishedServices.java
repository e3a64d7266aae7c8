/*
 * Registers publishing targets for one data item. POST takes a list of TargetServiceInfo and hands
 * it to the DataCatalog together with the store type and data id fixed at construction, then
 * returns the catalog's boolean answer.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

public class DataResultPublishedServices extends JaxrsResourceBase {
	private DataCatalog dataCatalog;
	private String dataId;
	private DataStoreType dsType;

	public DataResultPublishedServices(DataStoreType dsType,
			DataCatalog datastore, String dataId) {
		this.dataCatalog = datastore;
		this.dataId = dataId;
		this.dsType = dsType;
	}

	// 数据发布服务
	@POST
	public boolean addPublishServices(@Context HttpServletRequest request,
			List<TargetServiceInfo> serviceMetaInfos) {
		try {
			// A null or empty body is rejected with 400 before the catalog is called.
			checkServiceInfosNotEmpty(serviceMetaInfos);
			return dataCatalog.addPublishedServices(dsType, dataId,
					serviceMetaInfos);
		} catch (DataIdNotExistsException e) {
			throw new HttpException(400, e.getMessage());
		}
	}

	private void checkServiceInfosNotEmpty(
			List<TargetServiceInfo> serviceInfos) {
		if (serviceInfos == null || serviceInfos.size() < 1) {
			throw new HttpException(400, "the request body cannot be empty!");
		}

	}

}
