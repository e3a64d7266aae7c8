/*
 * A JAX-RS sub-resource that lists tile dataset ids from the DataCatalog one page at a time and
 * renders them through tilesdatas.ftl. Each id is paired with a child URI built from this
 * resource's URL. The `/{dataId}` path hands off to TilesDataResource, which shares the catalog
 * and the request captured at construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetsContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class TilesDatasResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;
	private HttpServletRequest request;

	public TilesDatasResource(DataCatalog datastore, HttpServletRequest request) {

		this.dataCatalog = datastore;
		this.request = request;
	}

	@Path("/{dataId}")
	public TilesDataResource getTilesDataInfo() {

		return new TilesDataResource(this.dataCatalog,this.request);
	}

	@GET
	@Template(name = "tilesdatas.ftl")
	public Object getDataIds(
			@Context HttpServletRequest request ) {

		DatasetsContent content = new DatasetsContent();

		// The page bounds come from the startIndex and endIndex query parameters, with 1 and 10
		// given as defaults.
		int startIndex = DataCatalogRestUtil.getIntParameter(request,
				"startIndex", 1);
		int endIndex = DataCatalogRestUtil.getIntParameter(request, "endIndex",
				10);
		List<String> datainfo = this.dataCatalog.getDataIds(startIndex,
				endIndex, DataStoreType.TILES);

		List<String> datauriarr = new ArrayList<String>();
		List<String> dataarr = new ArrayList<String>();
		String serviceuri = getResourceURL(request);

		// A null or empty page leaves both lists empty, so the response still carries empty name
		// and URI lists.
		if (datainfo != null && datainfo.size() > 0) {
			for (String data : datainfo) {
				// Plain concatenation adds no separator, so the resource URL must already end
				// where the id can follow it.
				datauriarr.add(serviceuri + data);
				dataarr.add(data);
			}
		}

		content.childUriList = datauriarr;
		// The count is the total number of tiles datasets, not the size of this page, so clients
		// can page through the rest.
		content.datasetCount = this.dataCatalog
				.getDataIdsCount(DataStoreType.TILES);
		content.datasetNames = dataarr;

		return content;
	}

	@Override
	public Map<String, Object> getCustomVariables() {

		// Uses the request stored by the constructor, not the one injected into getDataIds.
		return GetDataSourceInfoUtil.getCustomvariable(request);
	}

}
