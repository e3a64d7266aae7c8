/*
 * Entry resource for tiles data. GET describes its two children, "dataimport" and "datas", through
 * tiles.ftl. The sub-resource locators build a new import or listing resource for each request,
 * and each one shares this resource's DataCatalog.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class TilesResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;

	public TilesResource(DataCatalog datastore) {

		this.dataCatalog = datastore;
	}

	@GET
	@Template(name = "tiles.ftl")
	public Object getTilesData(
			@Context HttpServletRequest request) {

		String resourceurl = getResourceURL(request);
		// The names given here must match the @Path values of the two locators below.
		List<String> listchile = Lists.newArrayList("dataimport", "datas");
		return GetDataSourceInfoUtil.getResourceInfo(resourceurl, listchile);
	}

	@Path("/dataimport")
	public TilesImportDataResource dataimport(
			@Context HttpServletRequest request) {

		// The import sub-resource is only created when the tiles datastore is available; otherwise
		// the locator returns null.
		if (!this.dataCatalog.isDatastoreAvailable(DataStoreType.TILES)) {
			return null;
		}
		return new TilesImportDataResource(this.dataCatalog, request);
	}

	@Path("/datas")
	public TilesDatasResource datas(
			@Context HttpServletRequest request) {

		return new TilesDatasResource(this.dataCatalog, request);
	}
	

	@Override
	public Map<String, Object> getCustomVariables() {
		// Exposes datastore availability to the template, so the page can reflect whether import
		// is possible.
		Map<String, Object> custom = new HashMap<>();

		custom.put(
				"isDatastoreAvailable",
				this.dataCatalog.isDatastoreAvailable(DataStoreType.TILES));

		return custom;
	}

}
