/*
 * Exposes machine-learning model info from a DataCatalog through JAX-RS. The collection path
 * returns every model the catalog lists, rendered with mlmodels.ftl. The /{mlModelName} path
 * returns one model's detail, rendered with mlmodel.ftl.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.MLModelDetailInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class MLModelResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;

	public MLModelResource(DataCatalog datastore) {
		dataCatalog = datastore;
	}

	/**
	 * 获取多个模型的信息 <br>
	 * 
	 * @return 模型信息
	 */
	@GET
	@Template(name = "mlmodels.ftl")
	public Object getModels(@Context HttpServletRequest request) {
		return dataCatalog.getMLModels();
	}

	@GET
	@Template(name = "mlmodel.ftl")
	@Path("/{mlModelName}")
	public Object getModel(@Context HttpServletRequest request,
			@PathParam("mlModelName") String mlModelName) {
		// Linear scan by exact, case-sensitive name; when several entries share the name, the last
		// one wins, and null is returned when none match. The cast requires a matching entry to be
		// an MLModelDetailInfo.
		List<? extends Named> mlModels = dataCatalog.getMLModels();
		MLModelDetailInfo modelDetail = null;
		for (Named item : mlModels) {
			if (item.name.equals(mlModelName)) {
				modelDetail = (MLModelDetailInfo) item;
			}
		}
		return modelDetail;
	}
}
