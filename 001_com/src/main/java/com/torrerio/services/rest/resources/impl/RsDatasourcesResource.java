/*
 * Returns the catalog's datasource connection descriptions on GET, exactly as
 * DataCatalog.getDatasourceConnectionInfos produces them, with no store type, filtering or sorting
 * applied here.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class RsDatasourcesResource {

	private DataCatalog dataCatalog;

	public RsDatasourcesResource(DataCatalog datastore, HttpServletRequest request) {
		this.dataCatalog = datastore;
	}

	@GET
	public List<DatasourceConnectionInfo> getDatasourceConnectionInfos(@Context HttpServletRequest request) {
		return this.dataCatalog.getDatasourceConnectionInfos();
	}
}
