/*
 * Lists imported relationship datasets and routes {dataId} to ImportDataResultResource, which
 * receives this resource's catalog and its creation-time request. GET returns one page of ids with
 * their child URLs, plus the total count.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetsContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * 导入关系型大数据的结果
 * 
 * 
 */
public class ImportDatasResultResource  extends JaxrsResourceBase{
	private DataCatalog dataCatalog;
	private HttpServletRequest request;
	
	public ImportDatasResultResource(DataCatalog dataCatalog, HttpServletRequest request){
		this.dataCatalog=dataCatalog;
		this.request=request;
	}
	
	@Path("{dataId}")
	public ImportDataResultResource importDataResult(){
		return new ImportDataResultResource(dataCatalog ,request);
	}
	
	@GET
	@Template(name = "bigdatadatas.ftl")
	public Object getDataIds(@Context HttpServletRequest request){
		DatasetsContent datasetsContent = new DatasetsContent();
		// Page bounds come from the startIndex and endIndex query parameters, defaulting to 1 and
		// 10, and both go to the catalog unchanged.
		int startIndex = DataCatalogRestUtil.getIntParameter(request, "startIndex", 1);
		int endIndex =DataCatalogRestUtil.getIntParameter(request, "endIndex", 10);
		List<String> datasetlist = dataCatalog.getDataIds(startIndex,endIndex, DataStoreType.RELATIONSHIP);
		List<String> childUrislist = new ArrayList<String>();
		List<String> datasetNames = new ArrayList<String>();
		String resUrl = getResourceURL(request);
		if (datasetlist != null && datasetlist.size() > 0) {
			// Duplicates are dropped through a HashSet, so a page can hold fewer ids than
			// requested, and the order follows the hash set, not the catalog. Names and URLs are
			// added together, so they stay aligned index by index.
			Set<String> ids = new HashSet<String>();
			ids.addAll(datasetlist);
			for (String id : ids) {
				childUrislist.add(resUrl + id);
				datasetNames.add(id);
			}
		}
		datasetsContent.childUriList = childUrislist;
		// The total comes from a separate count over all relationship data, not from the size of
		// this page.
		datasetsContent.datasetCount = dataCatalog.getDataIdsCount(DataStoreType.RELATIONSHIP);
		datasetsContent.datasetNames = datasetNames;
		return datasetsContent;
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		return GetDataSourceInfoUtil.getCustomvariable(request);
	}
}
